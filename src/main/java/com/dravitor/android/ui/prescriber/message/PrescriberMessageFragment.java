/*
 * Shows the prescriber's conversations in a list that a search field filters by participant name.
 * Each resume starts a background fetch. While the fragment is still visible, the fetch's handlers
 * hide the progress bar and then show an error or store the list and rebuild the adapter through
 * filterResults. The host activity must implement Callbacks: it is cast in onAttach and used to
 * show or hide its buttons and to open a conversation or the office message screen. Views are
 * bound in onCreateView, so they can be used from onViewCreated onward.
 */
package com.dravitor.android.ui.prescriber.message;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.dravitor.android.R;
import com.dravitor.android.asyncs.BaseRestAsync;
import com.dravitor.android.network.NetworkClient;
import com.dravitor.android.network.models.Conversation;
import com.dravitor.android.network.models.Result;
import com.dravitor.android.ui.views.RightLockedRoboFragment;
import com.dravitor.android.utils.PreferenceUtil;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

public class PrescriberMessageFragment extends RightLockedRoboFragment implements ConversationListAdapter.Callbacks {

    public static final String TAG = PrescriberMessageFragment.class.getSimpleName();
    /**
     * Set in onAttach; every call to the host goes through it.
     */
    Callbacks mCallback;

    @InjectView(R.id.doctor_message_progress_bar)
    public ProgressBar mProgressBar;
    @InjectView(R.id.doctor_messages_conversation_list)
    public ListView mListView;
    @InjectView(R.id.doctor_messages_error_loading)
    public TextView errorLoadingTextView;
    @InjectView(R.id.doctor_messages_error_no_patients)
    public TextView noPatientsError;
    @InjectView(R.id.doctor_messages_message_office)
    public TextView mDoctorMessageOffice;
    @InjectView(R.id.prescriberMessageEditText)
    public TextView mPrescriberMessageEditText;

    @Inject
    NetworkClient mNetworkClient;
    @Inject
    PreferenceUtil mPreferenceUtil;

    /**
     * Last non-empty list from the server. It is null until the first successful load, and an
     * empty or failed fetch leaves it as it was.
     */
    private List<Conversation> mConversations;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast throws when the activity lacks the interface, and the error is rethrown
            // with a message naming it.
            mCallback = (Callbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Does not implement DoctorMessageFragment.Callbacks");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_doctor_messages, container, false);

        // onAttach runs before onCreateView, so mCallback is already set here.
        mCallback.showNewMessageButton();

        // Must run before any view field is used; onViewCreated and onResume depend on it.
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every keystroke reruns filterResults, so the list follows the search text live.
        mPrescriberMessageEditText.addTextChangedListener(new SearchBarTextWatcher());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Undoes the button change made in onCreateView when the view goes away.
        mCallback.hideOtherButtons();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clears any message left from an earlier load and shows the office button a failed one
        // hid, because every resume fetches again.
        noPatientsError.setVisibility(View.GONE);
        errorLoadingTextView.setVisibility(View.GONE);
        mDoctorMessageOffice.setVisibility(View.VISIBLE);

        // The thread pool executor lets this fetch run alongside other AsyncTasks instead of
        // waiting in the default serial queue.
        new GetConversationsAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @OnClick(R.id.prescriberMessageCancel)
    public void onCancelClick() {
        // Clearing the field fires the text watcher, which already calls filterResults; the
        // explicit call repeats it with the same empty query and shows the full list.
        mPrescriberMessageEditText.setText("");
        filterResults();
    }

    @OnClick(R.id.prescriberMessageRefresh)
    public void onRefreshClick() {
        // Only re-filters the list already held; no new request is made.
        filterResults();
    }


    /**
     * An empty query shows the full list through setList(). Otherwise a conversation is kept when
     * its recipient's or else its initiator's full name contains the query, ignoring case. For
     * example, query "AN" keeps recipient "Dan Lee", and the else-if skips the initiator check, so
     * no conversation is added twice.
     */
    private void filterResults() {

        if (!TextUtils.isEmpty(mPrescriberMessageEditText.getText())) {
            List<Conversation> filteredConversationsList = new ArrayList<>();
            // Conversations may not have been loaded yet
            if (mConversations != null) {
                for (Conversation conversation : mConversations) {
                    if (conversation.getRecipient() != null && conversation.getRecipient().getFullName() != null &&
                            conversation.getRecipient().getFullName().toLowerCase().contains(mPrescriberMessageEditText.getText().toString().toLowerCase())) {
                        filteredConversationsList.add(conversation);
                    } else if (conversation.getInitiator() != null && conversation.getInitiator().getFullName() != null &&
                            conversation.getInitiator().getFullName().toLowerCase().contains(mPrescriberMessageEditText.getText().toString().toLowerCase())) {
                        filteredConversationsList.add(conversation);
                    }
                }
            }
            // With nothing loaded yet, the list is empty and the adapter shows no rows.
            setList(filteredConversationsList);
        } else {
            // Passes mConversations as it stands, which is null before the first successful load.
            setList();
        }
    }

    public void hideProgressBar() {
        mProgressBar.setVisibility(View.GONE);
    }

    public void showProgressBar() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    public void setList() {
        // Each call builds a new adapter rather than updating the old one. getDoctorId() must
        // return non-null here because toString is called on it.
        ConversationListAdapter conversationListAdapter = new ConversationListAdapter(mConversations, mPreferenceUtil.getDoctorId().toString(), this);
        mListView.setAdapter(conversationListAdapter);
    }

    public void setList(List<Conversation> conversations) {
        ConversationListAdapter conversationListAdapter = new ConversationListAdapter(conversations, mPreferenceUtil.getDoctorId().toString(), this);
        mListView.setAdapter(conversationListAdapter);
    }

    @OnClick(R.id.doctor_messages_message_office)
    public void loadOfficeMessage() {
        mCallback.loadNewMessageOfficeFragment();
    }

    @Override
    public void loadConversation(Conversation conversation) {
        // Forwards the adapter's tap to the host activity.
        mCallback.loadConversation(conversation);
    }


    /**
     * doInBackground runs the request off the main thread, and the outcome reaches one of the four
     * handlers below. Each handler touches views only while the activity exists and the fragment
     * is visible, since the view may be gone by the time the request ends.
     */
    private class GetConversationsAsync extends BaseRestAsync<Void, List<Conversation>> {

        @Override
        protected Result<List<Conversation>> doInBackground(Void... params) {
            return mNetworkClient.getConversations();
        }

        @Override
        public void onFailure(RetrofitError error) {
            Log.e(TAG, "An error occurred while trying to get conversation", error);

            if (getActivity() != null && PrescriberMessageFragment.this != null && isVisible()) {
                errorLoadingTextView.setVisibility(View.VISIBLE);
                // The office button is hidden on failure; the next onResume shows it again.
                mDoctorMessageOffice.setVisibility(View.GONE);
                hideProgressBar();
            }
        }

        @Override
        public void onSuccess(List<Conversation> conversations) {
            if (getActivity() != null && PrescriberMessageFragment.this != null && isVisible()) {
                hideProgressBar();
                // An empty list shows the no-patients message and keeps the previous
                // mConversations.
                if (conversations.size() == 0) {
                    noPatientsError.setVisibility(View.VISIBLE);
                } else {

                    // Stored before filtering so the current search text applies at once to the
                    // new data.
                    mConversations = conversations;
                    filterResults();
                }
            }
        }

        @Override
        public void onTimeout() {
            Log.e(TAG, "Timed out while trying to get conversation");

            if (getActivity() != null && PrescriberMessageFragment.this != null && isVisible()) {
                errorLoadingTextView.setVisibility(View.VISIBLE);
                mDoctorMessageOffice.setVisibility(View.GONE);
                hideProgressBar();
            }
        }

        @Override
        public void onEmptyResult() {
            Log.w(TAG, "Empty result returned while trying to get conversation async");

            // Only the progress bar is hidden; no message is shown and the list is left unchanged.
            if (getActivity() != null && PrescriberMessageFragment.this != null && isVisible()) {
                hideProgressBar();
            }
        }
    }

    /**
     * The host activity must implement this, or onAttach throws.
     */
    public interface Callbacks {
        void loadConversation(Conversation conversation);

        void loadNewMessageOfficeFragment();

        void hideOtherButtons();

        void showNewMessageButton();
    }

    private class SearchBarTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // filterResults reads the field itself rather than s, so it always uses the current
            // full text.
            filterResults();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
