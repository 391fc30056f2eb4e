/*
 * Shows the messages of a single conversation and lets the signed-in patient reply to it. The
 * fragment arguments supply the conversation id and the initiator and recipient as JSON, which
 * onViewCreated parses. Every onResume starts a GetMessagesAsync that fetches the conversation on
 * the thread pool; on success, setList fills the list and keeps the subject. The host activity
 * must implement Callbacks. It is asked to show the reply button when the view is built and to
 * hide other buttons when the view is destroyed, and a reply click asks it to open a new-message
 * screen addressed to the other party.
 */
package com.dravitor.android.ui.patient.message;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.dravitor.android.R;
import com.dravitor.android.asyncs.BaseRestAsync;
import com.dravitor.android.network.NetworkClient;
import com.dravitor.android.network.models.Conversation;
import com.dravitor.android.network.models.Recipient;
import com.dravitor.android.network.models.Result;
import com.dravitor.android.ui.prescriber.message.MessageListAdapter;
import com.dravitor.android.ui.views.RightLockedRoboFragment;
import com.dravitor.android.utils.GsonUtil;
import com.dravitor.android.utils.PreferenceUtil;
import com.google.inject.Inject;

import retrofit.RetrofitError;

public class PatientConversationFragment extends RightLockedRoboFragment implements MessageListAdapter.Callbacks {

    @Inject NetworkClient mNetworkClient;
    @Inject PreferenceUtil mPreferenceUtil;
    /**
     * Set in onAttach from the host activity, so it is available from onCreateView onward.
     */
    PatientConversationFragment.Callbacks mCallback;
    
    public static final String TAG = PatientConversationFragment.class.getSimpleName();

    /**
     * Argument keys: the conversation id is stored as a plain string, while the initiator and
     * recipient are stored as JSON that Gson turns into Recipient objects.
     */
    public static final String CONVERSATION_KEY = "conversation_key";
    public static final String RECIPIENT_KEY = "recipient_key";
    public static final String INITIATOR_KEY = "initiator_key";

    @InjectView(R.id.patient_conversation_list_view) public ListView mListView;
    @InjectView(R.id.patient_conversation_error_loading) public TextView mErrorText;
    @InjectView(R.id.patient_conversation_progressbar) public ProgressBar mProgressBar;
        
    private String mConversationId;
    private Recipient mRecipient;
    private Recipient mInitiator;
    /**
     * Remains null until the first successful load, so a reply sent before then passes a null
     * subject.
     */
    private String mConversationSubject;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that lacks Callbacks fails at attach time, with a message naming the missing
        // interface.
        try {
            mCallback = (PatientConversationFragment.Callbacks)activity;
        }catch(ClassCastException e) {
            throw new ClassCastException("Does not implement PatientConversationFragment.Callbacks");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.fragment_patient_conversation, container, false);
        mCallback.showReplyButton();
        ButterKnife.inject(this, v);

        // The reply button belongs to the activity's layout, not this fragment's. Each new view
        // replaces its listener with a fresh OnReplyClicked bound to this fragment.
        getActivity().findViewById(R.id.mainActivity_reply).setOnClickListener(new OnReplyClicked());

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        // The fragment must be created with arguments. setList and the reply click dereference
        // both parties, so the initiator and recipient JSON must both be present.
        mConversationId = getArguments().getString(CONVERSATION_KEY);
        mInitiator = GsonUtil.getGson().fromJson(getArguments().getString(INITIATOR_KEY), Recipient.class);
        mRecipient = GsonUtil.getGson().fromJson(getArguments().getString(RECIPIENT_KEY), Recipient.class);
    }
    
    @Override
    public void onDestroyView(){
        super.onDestroyView();
        mCallback.hideOtherButtons();
    }
    
   @Override
    public void onResume(){
        super.onResume();
        // Clears any error left by an earlier attempt; the fetch runs again on every resume, not
        // only on the first one.
        mErrorText.setVisibility(View.GONE);
        showProgressBar();
        new GetMessagesAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }
    
    public void showProgressBar(){
        mProgressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar(){
        mProgressBar.setVisibility(View.GONE);
    }
    
    public void setList(Conversation conversation){
        // The adapter receives the id and full name of both parties plus the signed-in patient's
        // id. Ids are passed as strings.
        MessageListAdapter adapter = new MessageListAdapter(conversation.getMessages(), mInitiator.getId().toString(), mInitiator.getFullName(), mRecipient.getId().toString(), mRecipient.getFullName(), mPreferenceUtil.getPatientId().toString(), this);
        mListView.setAdapter(adapter);
        mListView.setVisibility(View.VISIBLE);

        // The subject is kept so that OnReplyClicked can pass it on to the new-message screen.
        mConversationSubject = conversation.getSubject();
    }
        
    /**
     * Each result callback first checks that the fragment is still attached and visible, because
     * the response can arrive after the user has left the screen and the views are gone.
     */
    public class GetMessagesAsync extends BaseRestAsync<Void, Conversation> { 
        @Override
        protected Result<Conversation> doInBackground(Void... params){
            return mNetworkClient.getMessages(mConversationId);
        }

        @Override
        public void onTimeout(){
            Log.e(TAG, "Timed out while trying to get ,essages");
            // A timeout and a failure both show the error text. An empty result only hides the
            // progress bar, leaving the list and the error text as they were.
            if(getActivity() != null && PatientConversationFragment.this != null && isVisible()) {
                hideProgressBar();
                mErrorText.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onEmptyResult(){
            Log.w(TAG, "Empty result returned while trying to get messages");
            if(getActivity() != null && PatientConversationFragment.this != null && isVisible()) {
                hideProgressBar();
            }
        }

        @Override
        public void onFailure(RetrofitError error){
            Log.e(TAG, "An error occurred while trying to get messages", error);
            if(getActivity() != null && PatientConversationFragment.this != null && isVisible()) {
                hideProgressBar();
                mErrorText.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void onSuccess(Conversation result){
            if(getActivity() != null && PatientConversationFragment.this != null && isVisible()) {
                setList(result);
                hideProgressBar();
            }
        }
    }

    public class OnReplyClicked implements View.OnClickListener {

        @Override public void onClick(View view) {
            // Replies go to whichever party is not the signed-in patient. For example, with
            // recipient id 7 and patient id 7 the initiator is chosen; with recipient id 9 and
            // patient id 7 the recipient is chosen. Comparing intValue compares the numbers, not
            // the boxed objects.
            if(mRecipient.getId().intValue() == mPreferenceUtil.getPatientId().intValue()) {
                mCallback.loadNewMessageFragment(mInitiator, mConversationSubject, mConversationId);
            } else {
                mCallback.loadNewMessageFragment(mRecipient,mConversationSubject, mConversationId);
            }
        }

    }

    /**
     * Must be implemented by the activity that hosts this fragment, because onAttach casts the
     * activity to this type.
     */
    public interface Callbacks {

        public void loadNewMessageFragment(Recipient recipient, String subject, String id);

        public void showReplyButton();

        public String getPatientName();

        public void hideOtherButtons();

    }

}
