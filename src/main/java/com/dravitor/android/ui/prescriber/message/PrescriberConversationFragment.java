/*
 * Shows the messages of one conversation. The arguments carry the conversation id plus the
 * initiator and recipient as JSON, which onViewCreated decodes. Each onResume starts
 * GetMessagesAsync, which on success builds a MessageListAdapter through setList, and otherwise
 * shows the error text. The host activity must implement Callbacks: it shows the reply button and,
 * when that button is clicked, opens a new-message fragment addressed to the other party. Views
 * are injected in onCreateView, before onResume and the async callbacks use them.
 */
package com.dravitor.android.ui.prescriber.message;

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

import com.dravitor.android.R;
import com.dravitor.android.asyncs.BaseRestAsync;
import com.dravitor.android.network.NetworkClient;
import com.dravitor.android.network.models.Conversation;
import com.dravitor.android.network.models.Recipient;
import com.dravitor.android.network.models.Result;
import com.dravitor.android.ui.views.RightLockedRoboFragment;
import com.dravitor.android.utils.GsonUtil;
import com.dravitor.android.utils.PreferenceUtil;
import com.google.gson.Gson;
import com.google.inject.Inject;

import retrofit.RetrofitError;

/**
 * Implements the empty MessageListAdapter.Callbacks only so that setList can pass itself to the
 * adapter.
 */
public class PrescriberConversationFragment extends RightLockedRoboFragment implements
        MessageListAdapter.Callbacks {

    public static final String TAG = PrescriberConversationFragment.class.getSimpleName();

    /**
     * Argument keys: the conversation id string, then the initiator and recipient each as
     * Recipient JSON.
     */
    public static final String CONVERSATION_KEY = "conversation_key";
    public static final String INITIATOR_KEY = "initiator_key";
    public static final String RECIPIENT_KEY = "recipient_conversation_key";

    // Bound by PrescriberConversationFragment$$ViewInjector
    public ListView mListView;

    public ProgressBar mProgressBar;

    public TextView mErrorText;

    /**
     * mNetworkClient loads the messages, and mPreferenceUtil supplies the logged-in doctor's id,
     * which serves as "my" id here.
     */
    @Inject
    NetworkClient mNetworkClient;

    @Inject
    PreferenceUtil mPreferenceUtil;

    /**
     * Host activity, cast in onAttach and used for the toolbar buttons and to open the reply
     * fragment.
     */
    Callbacks mCallback;

    private String mConversationId;
    private String mConversationSubject;
    private Recipient mInitiator;    //Owner of the conversation
    private Recipient mRecipient; //The other party to the conversation

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // An activity without Callbacks is rethrown as a ClassCastException, so the fragment
            // cannot attach to it.
            mCallback = (Callbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Does not implement DoctorConversationFragment.Callbacks");
        }
    }

    /**
     * showReplyButton runs as the view is created, hideOtherButtons as it is destroyed, and
     * loadNewMessageFragment runs when the reply button is clicked.
     */
    public interface Callbacks {
        void showReplyButton();

        void hideOtherButtons();

        void loadNewMessageFragment(Recipient recipient, String mConversationSubject, String mConversationId);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_doctor_conversation, container, false);

        // mCallback is already set here because onAttach runs before onCreateView.
        mCallback.showReplyButton();
        // This fills mListView, mProgressBar and mErrorText, which onResume and the async
        // callbacks use.
        ButterKnife.inject(this, v);
        // The reply button belongs to the activity's layout, so it is found through getActivity()
        // and gets a new listener each time the view is created.
        getActivity().findViewById(R.id.mainActivity_reply).setOnClickListener(new OnReplyClicked());

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Get the current conversation passed in from the Bundle
        mConversationId = getArguments().getString(CONVERSATION_KEY);

        //And get the Jsons
        String initiatorJson = getArguments().getString(INITIATOR_KEY);
        Gson gson = GsonUtil.getGson();
        // The initiator and recipient are decoded from the JSON arguments with the shared Gson
        // instance.
        mInitiator = gson.fromJson(initiatorJson, Recipient.class);

        String recipientJson = getArguments().getString(RECIPIENT_KEY);
        mRecipient = gson.fromJson(recipientJson, Recipient.class);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the activity's buttons again once the conversation view is destroyed.
        mCallback.hideOtherButtons();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume clears any earlier error and reloads the messages, so returning to the
        // screen shows messages added meanwhile.
        mErrorText.setVisibility(View.GONE);
        showProgressBar();
        // THREAD_POOL_EXECUTOR lets this load run in parallel rather than queue behind other
        // AsyncTasks on the default serial executor.
        new GetMessagesAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void showProgressBar() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        mProgressBar.setVisibility(View.GONE);
    }

    public void setList(Conversation conversation) {
        // The ids are turned into strings because the adapter compares sender ids as strings; the
        // doctor id from preferences is used as the current user.
        MessageListAdapter doctorMessageListAdapter = new MessageListAdapter(conversation.getMessages(), mInitiator.getId().toString(),
                mInitiator.getFullName(), mRecipient.getId().toString(), mRecipient.getFullName(), mPreferenceUtil.getDoctorId().toString(), this);
        // The subject is stored only after a successful load; before that, a reply passes a null
        // subject.
        mListView.setAdapter(doctorMessageListAdapter);
        mListView.setVisibility(View.VISIBLE);
        //Get subject for reply fragment
        mConversationSubject = conversation.getSubject();
    }

    /**
     * Fetches the conversation by mConversationId in the background; the overrides below handle
     * timeout, empty result, failure and success.
     */
    public class GetMessagesAsync extends BaseRestAsync<Void, Conversation> {

        @Override
        protected Result<Conversation> doInBackground(final Void... none) {
            return mNetworkClient.getMessages(mConversationId);
        }

        @Override
        public void onTimeout() {
            Log.e(TAG, "Timed out while trying to get message");

            // Every callback first returns when the fragment has no activity or isn't visible,
            // because the steps that follow change its views.
            if (getActivity() == null | PrescriberConversationFragment.this == null | !PrescriberConversationFragment.this.isVisible()) {
                return;
            }

            hideProgressBar();
            mErrorText.setVisibility(View.VISIBLE);
        }

        @Override
        public void onEmptyResult() {
            // An empty result only hides the progress bar: neither the error text nor the list is
            // shown.
            Log.w(TAG, "Empty result returned while trying to get message");

            if (getActivity() == null | PrescriberConversationFragment.this == null | !PrescriberConversationFragment.this.isVisible()) {
                return;
            }

            hideProgressBar();
        }

        @Override
        public void onFailure(final RetrofitError error) {
            Log.e(TAG, "An error occurred while trying to get message", error);

            if (getActivity() == null | PrescriberConversationFragment.this == null | !PrescriberConversationFragment.this.isVisible()) {
                return;
            }

            hideProgressBar();
            mErrorText.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSuccess(final Conversation conversation) {
            if (getActivity() == null | PrescriberConversationFragment.this == null | !PrescriberConversationFragment.this.isVisible()) {
                return;
            }

            // The adapter is built first and the spinner hidden after, so the list and the spinner
            // are never both missing.
            setList(conversation);
            hideProgressBar();
        }
    }

    public class OnReplyClicked implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            //If the doctor who owns this conversation is the recipient, we need to send the intiator instead
            if (mRecipient.getId().intValue() == mPreferenceUtil.getDoctorId().intValue()) {
                mCallback.loadNewMessageFragment(mInitiator, mConversationSubject, mConversationId);
            } else {
                mCallback.loadNewMessageFragment(mRecipient, mConversationSubject, mConversationId);
            }

        }
    }
}
