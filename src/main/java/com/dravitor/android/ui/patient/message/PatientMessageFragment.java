/*
 * Lists the signed-in patient's conversations and filters them by a name typed into a search box.
 * Each onResume fetches every conversation on the thread pool through GetConversationsAsync. A
 * non-empty result is stored in mConversations and shown; an empty one shows a no-conversations
 * message. Typing, refresh and cancel all run filterResults, which rebuilds the adapter from the
 * stored conversations that match the search text. The host activity must implement Callbacks; it
 * receives the conversation chosen in the adapter and button show and hide requests.
 */
package com.dravitor.android.ui.patient.message;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.dravitor.android.R;
import com.dravitor.android.asyncs.BaseRestAsync;
import com.dravitor.android.network.NetworkClient;
import com.dravitor.android.network.models.Conversation;
import com.dravitor.android.network.models.Result;
import com.dravitor.android.ui.prescriber.message.ConversationListAdapter;
import com.dravitor.android.ui.views.RightLockedRoboFragment;
import com.dravitor.android.utils.PreferenceUtil;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

public class PatientMessageFragment extends RightLockedRoboFragment implements ConversationListAdapter.Callbacks {

    @Inject NetworkClient mNetworkClient;
    @Inject PreferenceUtil mPreferenceUtil;
    /**
     * Set in onAttach from the host activity, because the cast there is the only assignment.
     */
    private Callbacks mCallback;
    
    public static final String TAG = PatientMessageFragment.class.getSimpleName();

    @InjectView(R.id.patient_message_progress_bar) public ProgressBar mProgressBar;
    @InjectView(R.id.patient_messages_conversation_list) public ListView mListView;
    @InjectView(R.id.patient_message_error_loading) public TextView errorLoading;
    @InjectView(R.id.patient_message_error_no_conversations) public TextView noConversationsTextView;
    @InjectView(R.id.patient_message_edit_text) public EditText mPatientMessageEditText;

    /**
     * Remains null until a fetch returns at least one conversation. A later empty fetch does not
     * overwrite it, so the previous list is kept.
     */
    private List<Conversation> mConversations;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (Callbacks)activity;
        }catch(ClassCastException e) {
            // A host that lacks Callbacks fails at attach time, with a message naming the missing
            // interface.
            throw new ClassCastException("Does not implement PatientMessageFragment.Callbacks");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.fragment_patient_messages, container, false);
        mCallback.showNewMessageButton();
        ButterKnife.inject(this, v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        // A new watcher is attached each time the view is created, and each text change on the new
        // EditText refilters the list.
        mPatientMessageEditText.addTextChangedListener(new SearchBarTextWatcher());
    }

    @Override
    public void onResume(){
        super.onResume();
        // Hides both messages left by a previous load before fetching again; this happens on every
        // resume.
        errorLoading.setVisibility(View.GONE);
        noConversationsTextView.setVisibility(View.GONE);
        new GetConversationsAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
    @Override
    public void onDestroyView(){
        super.onDestroyView();
        mCallback.hideOtherButtons();
    }
    
    public void hideProgressBar(){
        mProgressBar.setVisibility(View.GONE);
    }

    public void showProgressBar(){
        mProgressBar.setVisibility(View.VISIBLE);
    }
    
    /**
     * Builds the adapter from the full stored list. The overload below takes an already filtered
     * list instead. Both pass the signed-in patient's id as a string.
     */
    public void setList(){
        ConversationListAdapter adapter = new ConversationListAdapter(mConversations, mPreferenceUtil.getPatientId().toString(), this);
        mListView.setAdapter(adapter);
    }

    public void setList(List<Conversation> conversations){
        ConversationListAdapter adapter = new ConversationListAdapter(conversations, mPreferenceUtil.getPatientId().toString(), this);
        mListView.setAdapter(adapter);
    }
    
    /**
     * Each result callback checks that the fragment is still attached and visible before touching
     * views, because the fetch can finish after the screen is gone.
     */
    private class GetConversationsAsync extends BaseRestAsync<Void, List<Conversation>> {
        @Override
        protected Result<List<Conversation>> doInBackground(Void... params){
            return mNetworkClient.getConversations();
        }

        @Override
        public void onTimeout(){
            Log.e(TAG, "Timed out while trying to get conversation");
            if(getActivity() != null && PatientMessageFragment.this != null && isVisible()) {
                hideProgressBar();
                errorLoading.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onEmptyResult(){
            // Only hides the progress bar. The no-conversations text is shown only when onSuccess
            // receives a list of size zero.
            Log.w(TAG, "Empty result returned while trying to get conversation");
            if(getActivity() != null && PatientMessageFragment.this != null && isVisible()) {
                hideProgressBar();
            }
        }

        @Override
        public void onFailure(RetrofitError error){
            Log.e(TAG, "An error occurred while trying to get conversation", error);
            if(getActivity() != null && PatientMessageFragment.this != null && isVisible()) {
                hideProgressBar();
                errorLoading.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onSuccess(List<Conversation> result){
            if(getActivity() != null && PatientMessageFragment.this != null && isVisible()) {
                hideProgressBar();
                // A non-empty result replaces mConversations and shows the whole list, even if the
                // search box already holds text.
                if (result.size() > 0){
                    mConversations = result;
                    setList();
                } else if (result.size() == 0){
                    //no conversations
                    noConversationsTextView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * setText itself notifies the watcher, so filterResults runs once from onTextChanged and again
     * from the call below.
     */
    public void onCancelClick() {
        mPatientMessageEditText.setText("");
        filterResults();
    }

    /**
     * Refresh only refilters the stored list; it does not start a new network fetch.
     */
    public void onRefreshClick() {
        filterResults();
    }

    /**
     * Only onTextChanged acts. The other two callbacks are required by TextWatcher and left empty.
     */
    private class SearchBarTextWatcher implements android.text.TextWatcher {

        @Override public void afterTextChanged(Editable editable) {}

        @Override public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {}

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            filterResults();
        }

    }

    /**
     * With an empty search box or no stored conversations, the else branch runs setList() with the
     * stored list. Otherwise the match is a case-insensitive substring test: with text "ann", a
     * conversation whose recipient is "Joanna Smith" is kept, while one between "Carl" and "Dana"
     * is dropped.
     */
    private void filterResults() {
        if(!TextUtils.isEmpty(mPatientMessageEditText.getText()) && mConversations != null) {
            ArrayList<Conversation> conversations = new ArrayList<Conversation>();
            for(Conversation conversation : mConversations) {
                // A null recipient or a null name falls through to the initiator test. Because of
                // the else-if, a conversation matching on both names is added only once.
                if(conversation.getRecipient() != null && conversation.getRecipient().getFullName() != null && conversation.getRecipient().getFullName().toLowerCase().contains(mPatientMessageEditText.getText().toString().toLowerCase())) {
                    conversations.add(conversation);
                } else if(conversation.getInitiator() != null && conversation.getInitiator().getFullName() != null && conversation.getInitiator().getFullName().toLowerCase().contains(mPatientMessageEditText.getText().toString().toLowerCase())) {
                    conversations.add(conversation);
                }
            }
            // When nothing matches, the list shows an empty adapter, and the no-conversations text
            // stays hidden.
            setList(conversations);
        } else {
            setList();
        }
    }

    /**
     * Forwards the adapter's selection to the host activity, which decides how the conversation is
     * opened.
     */
    @Override
    public void loadConversation(Conversation conversation){
        mCallback.loadConversation(conversation);
    }

    public interface Callbacks {

        public void loadConversation(Conversation conversation);

        public void showNewMessageButton();

        public void hideOtherButtons();
    }

}
