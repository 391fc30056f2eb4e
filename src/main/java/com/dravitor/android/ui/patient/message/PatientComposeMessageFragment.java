/*
 * Lets a patient write a message to one of their accepted doctors, either starting a new
 * conversation or replying in an existing one. The host activity must implement Callbacks and
 * supply the send button, which onCreateView wires to OnSendClicked. onViewCreated reads optional
 * arguments that fix the subject, the conversation and the recipient, and onResume fetches the
 * accepted doctors in the background to fill the recipient spinner. The fields mRecipient,
 * mConversationId and mNeedToLockRecipient, set by the arguments or the spinner, decide whether
 * sending is allowed and which request runs. After a successful send the form is cleared and the
 * activity is told through onMessageSent.
 */
package com.dravitor.android.ui.patient.message;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.dravitor.android.R;
import com.dravitor.android.asyncs.BaseRestAsync;
import com.dravitor.android.network.NetworkClient;
import com.dravitor.android.network.models.Conversation;
import com.dravitor.android.network.models.Doctor;
import com.dravitor.android.network.models.Message;
import com.dravitor.android.network.models.Recipient;
import com.dravitor.android.network.models.SendConversation;
import com.dravitor.android.network.models.SendMessage;
import com.dravitor.android.ui.views.RightLockedRoboFragment;
import com.dravitor.android.utils.GsonUtil;
import com.google.gson.Gson;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

public class PatientComposeMessageFragment extends RightLockedRoboFragment {

    //region Parameters
    public static final String TAG = PatientComposeMessageFragment.class.getSimpleName();
    /**
     * Argument keys: RECIPIENT_KEY carries a Recipient as JSON, CONVERSATION_ID_KEY an existing
     * conversation id, and SUBJECT_KEY a subject that is then shown read-only.
     */
    public static final String RECIPIENT_KEY = "recipient_key";
    public static final String CONVERSATION_ID_KEY = "conversation_id_key";
    public static final String SUBJECT_KEY = "subject_key";
    /**
     * Used both as the placeholder doctor's name and as the text onItemSelected compares, trimmed
     * and ignoring case, to detect that no doctor is chosen.
     */
    public static final String SPINNER_PROMPT = "To";

    @Inject
    NetworkClient mNetworkClient;

    /**
     * After onResume this list starts with the placeholder doctor, and fetched doctors are
     * appended after it.
     */
    private List<Doctor> mAcceptedDoctors;

    @InjectView(R.id.message_recipient_spinner)
    public Spinner mMessageRecipientSpinner;

    /**
     * One placeholder instance, re-added at index 0 on every resume.
     */
    private Doctor mSpinnerPromptDoctor = new Doctor(SPINNER_PROMPT, "");

    @InjectView(R.id.patient_new_message_subject)
    public EditText subjectTextView;

    @InjectView(R.id.patient_new_message_body)
    public TextView bodyTextView;

    /**
     * Created only in setupRecipientSpinner, so it stays null until a non-empty doctor list
     * arrives.
     */
    private PrescriberSpinnerAdapter mPrescriberSpinnerAdapter;

    /**
     * Null means no conversation exists yet, so sending creates one. A value routes sending to
     * PostMessageAsync.
     */
    private String mConversationId;

    /**
     * Set from the argument JSON or from a spinner choice. Null blocks sending, and it is cleared
     * after each successful send.
     */
    private Recipient mRecipient;

    /**
     * True only when a recipient came in the arguments. setupRecipientSpinner then selects that
     * doctor and keeps the spinner disabled.
     */
    private boolean mNeedToLockRecipient;

    PatientComposeMessageFragment.Callbacks mCallback;
    /**
     * The activity calls are showSendButton from onCreateView, hideOtherButtons from
     * onDestroyView, and onMessageSent after a send succeeds.
     */
    public interface Callbacks {
        void onMessageSent();
        void showSendButton();
        void hideOtherButtons();
    }
    //endregion

    //region Initializing Classes
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails at attach time with a readable message if the activity does not implement
        // Callbacks.
        try {
            mCallback = (PatientComposeMessageFragment.Callbacks) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException("Does not implement PatientComposeMessageFragment.Callbacks");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_patient_new_message, container, false);
        mCallback.showSendButton();
        // Must run before onViewCreated, which reads the injected spinner and text fields.
        ButterKnife.inject(this, view);

        // The send button belongs to the activity's layout, not this fragment's view, so each
        // onCreateView replaces its listener with one bound to this fragment.
        getActivity().findViewById(R.id.mainActivity_sendButton).setOnClickListener(new OnSendClicked());

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Reset on each new view so that only the current arguments can lock the recipient.
        mNeedToLockRecipient = false;

        if (getArguments() != null) {
            String subject = getArguments().getString(SUBJECT_KEY);
            if (subject != null) {
                subjectTextView.setEnabled(false);
                subjectTextView.setText(subject);
            }
            mConversationId = getArguments().getString(CONVERSATION_ID_KEY);

            String recipientJson = getArguments().getString(RECIPIENT_KEY);
            // A null or empty string leaves the spinner editable. Otherwise the recipient is
            // parsed with the shared Gson, and the matching spinner entry is selected later, once
            // the doctors arrive.
            if (recipientJson != null && !recipientJson.isEmpty()) {
                Log.d(TAG, "Locking spinner");
                Gson mGson = GsonUtil.getGson();

                mRecipient = mGson.fromJson(recipientJson, Recipient.class);
                mNeedToLockRecipient = true;
                mMessageRecipientSpinner.setEnabled(false);
            }
        }


        // Maps the chosen position to a doctor. Picking index 0, the "To" placeholder, or any
        // doctor without a name sets mRecipient to null, so a later send shows the doctor_missing
        // toast.
        mMessageRecipientSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {

                Doctor doctor = mPrescriberSpinnerAdapter.getItem(position);
                if (doctor.getFullName() == null
                        || doctor.getFullName().trim().equalsIgnoreCase(SPINNER_PROMPT)) {
                    Log.w(TAG, "No doctor selected, on spinner prompt");
                    mRecipient = null;
                    return;
                }

                Log.d(TAG, "Clicked on doctor " + doctor.getFullName());
                // A real doctor becomes the recipient, and focus moves on to the subject.
                mRecipient = new Recipient(doctor);
                subjectTextView.requestFocus();
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
            }
        });



    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The list is rebuilt to hold only the placeholder on every resume, so repeated resumes
        // never stack copies of it or of earlier fetch results.
        if (mAcceptedDoctors == null) {
            mAcceptedDoctors = new ArrayList<Doctor>();
            mAcceptedDoctors.add(mSpinnerPromptDoctor);
        }
        else //don't duplicate the default if it's there already
        {
            mAcceptedDoctors.clear();
            mAcceptedDoctors.add(mSpinnerPromptDoctor);
        }

        //retrieve the doctors
        new GetAcceptedPrescribersAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    //endregion

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with showSendButton in onCreateView.
        mCallback.hideOtherButtons();
    }

    //region Async Tasks

    private class OnSendClicked implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Checks run in order (recipient, subject, body), and the first one that fails shows
            // its toast and stops. Text that is blank after trimming counts as missing, so a
            // subject of "   " is rejected.
            if (mRecipient == null) {
                Toast.makeText(getActivity(), getString(R.string.doctor_missing), Toast.LENGTH_SHORT).show();
                return;
            }

            if (subjectTextView.getText().toString().trim().equals("")) {
                Toast.makeText(getActivity(), getString(R.string.subject_missing), Toast.LENGTH_SHORT).show();
                return;
            }

            if (bodyTextView.getText().toString().trim().equals("")) {
                Toast.makeText(getActivity(), getString(R.string.body_missing), Toast.LENGTH_SHORT).show();
                return;
            }

            // A known conversation gets a reply. Without one, the first message is sent by
            // creating a conversation.
            if(mConversationId!=null)
            {
                new PostMessageAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            else //no conversation id aka first message
            {
                new GetConversationAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Builds a new Conversation addressed to mRecipient's id with type "doctor", the subject as
     * typed, and a single message holding the trimmed body, then sends it wrapped in a
     * SendConversation.
     */
    private class GetConversationAsync extends BaseRestAsync<Void, Conversation> {

        @Override
        protected com.dravitor.android.network.models.Result<Conversation> doInBackground(Void... params) {
            Conversation conversation = new Conversation();
            conversation.setRecipient_id(mRecipient.getId().toString());
            conversation.setRecipient_type("doctor");
            conversation.setSubject(subjectTextView.getText().toString());
            List<Message> messages = new ArrayList<Message>();
            messages.add(new Message(bodyTextView.getText().toString().trim()));
            conversation.setMessage_attributes(messages);

            SendConversation sendConversation = new SendConversation(conversation);
            return mNetworkClient.getConversation(sendConversation);
        }

        @Override
        public void onSuccess(Conversation conversation) {
            // Skips all UI work if the fragment was detached or hidden while the request ran.
            if (getActivity() == null || PatientComposeMessageFragment.this == null || !PatientComposeMessageFragment.this.isVisible()) {
                return;
            }
            // Clears the recipient and both texts so the same message is not sent again without
            // choosing a doctor. The returned conversation is not kept, and mConversationId stays
            // null.
            mRecipient = null;

            subjectTextView.setText("");
            bodyTextView.setText("");

            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            // The keyboard is hidden only while an input is accepting text.
            if (imm.isAcceptingText()) {
                imm.hideSoftInputFromWindow(bodyTextView.getWindowToken(), 0);
            }

            Toast.makeText(getActivity(), getActivity().getString(R.string.message_sent), Toast.LENGTH_SHORT).show();
            mCallback.onMessageSent();
        }

        @Override
        public void onFailure(RetrofitError error) {
            Log.e(TAG, "An error occurred while trying to get conversation", error);

            if (getActivity() == null || PatientComposeMessageFragment.this == null || !PatientComposeMessageFragment.this.isVisible()) {
                return;
            }
            Toast.makeText(getActivity(), getString(R.string.error_has_occured), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onTimeout() {
            Log.e(TAG, "Timed out while trying to get conversation");

            if (getActivity() == null || PatientComposeMessageFragment.this == null || !PatientComposeMessageFragment.this.isVisible()) {
                return;
            }
            Toast.makeText(getActivity(), getString(R.string.timed_out_while_trying_to_get_conversation), Toast.LENGTH_SHORT).show();
        }

        /**
         * Only logs, with no toast for this case.
         */
        @Override
        public void onEmptyResult() {
            Log.w(TAG, "Empty result returned while trying to get conversation");
        }

    }

    /**
     * The params are not read. The body is trimmed, the subject is not sent, and the conversation
     * id is set both on the SendMessage and on a Conversation that carries only that id.
     */
    private class PostMessageAsync extends BaseRestAsync<Conversation, Message> {

        @Override
        protected com.dravitor.android.network.models.Result<Message> doInBackground(Conversation... params) {

            Message message = new Message(bodyTextView.getText().toString().trim());

            SendMessage sendMessage = new SendMessage(message);
            sendMessage.setConversationId(mConversationId);



            Conversation conversation = new Conversation();
            conversation.setId(mConversationId);

            return mNetworkClient.sendMessage(sendMessage, conversation);
        }



        @Override
        public void onSuccess(Message message) {
            if (getActivity() == null || PatientComposeMessageFragment.this == null || !PatientComposeMessageFragment.this.isVisible()) {
                return;
            }
            // Same reset as after creating a conversation, except that mConversationId is kept, so
            // the next send replies in the same conversation.
            mRecipient = null;

            subjectTextView.setText("");
            bodyTextView.setText("");

            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm.isAcceptingText()) {
                imm.hideSoftInputFromWindow(bodyTextView.getWindowToken(), 0);
            }

            Toast.makeText(getActivity(), getActivity().getString(R.string.message_sent), Toast.LENGTH_SHORT).show();
            mCallback.onMessageSent();
        }

        @Override
        public void onFailure(RetrofitError error) {
            Log.e(TAG, "An error occurred while trying to send message", error);

            if (getActivity() == null || PatientComposeMessageFragment.this == null || !PatientComposeMessageFragment.this.isVisible()) {
                return;
            }
            Toast.makeText(getActivity(), getString(R.string.error_has_occured), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onTimeout() {
            Log.e(TAG, "Timed out while trying to send message");

            if (getActivity() == null || PatientComposeMessageFragment.this == null || !PatientComposeMessageFragment.this.isVisible()) {
                return;
            }
            Toast.makeText(getActivity(), getString(R.string.timed_out_while_trying_to_send_message), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onEmptyResult() {
            Log.w(TAG, "Empty result returned while trying to send message");
        }

    }

    /**
     * Fills the recipient spinner with the doctors the patient has accepted.
     */
    private class GetAcceptedPrescribersAsync extends BaseRestAsync<Void, List<Doctor>> {

        @Override
        protected com.dravitor.android.network.models.Result<List<Doctor>> doInBackground(Void... params) {
            return mNetworkClient.getPatientsAcceptedDoctors();
        }

        @Override
        public void onSuccess(List<Doctor> doctors) {
            if (getActivity() == null || PatientComposeMessageFragment.this == null || !PatientComposeMessageFragment.this.isVisible()) {
                return;
            }

            // A null or empty list leaves the spinner without an adapter, so only a non-empty
            // result makes the recipient choosable.
            if (doctors != null && doctors.size() > 0) {
                // Appended after the placeholder, so two doctors give a list of three with the
                // doctors at positions 1 and 2.
                mAcceptedDoctors.addAll(doctors);
                setupRecipientSpinner();
            }
        }

        @Override
        public void onFailure(RetrofitError error) {
            Log.e(TAG, "An error occurred trying to get accepted doctors", error);
            if (getActivity() == null || PatientComposeMessageFragment.this == null || !PatientComposeMessageFragment.this.isVisible()) {
                return;
            }
            Toast.makeText(getActivity(), "An error occurred while tyring to request prescribers to message", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onTimeout() {
            Log.e(TAG, "Timed out while trying to get accepted doctors");
            if (getActivity() == null || PatientComposeMessageFragment.this == null || !PatientComposeMessageFragment.this.isVisible()) {
                return;
            }
            Toast.makeText(getActivity(), "Timed out while tyring to request prescribers to message", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onEmptyResult() {
            // Unlike the send tasks, an empty result here is reported to the user.
            Log.w(TAG, "Empty result returned while trying to get accepted doctors");
            if (getActivity() == null || PatientComposeMessageFragment.this == null || !PatientComposeMessageFragment.this.isVisible()) {
                return;
            }
            Toast.makeText(getActivity(), "No result returned while tyring to request prescribers to message", Toast.LENGTH_SHORT).show();
        }
    }

    //endregion

    //region Ui Methods
    private void setupRecipientSpinner() {

        // A new adapter is built over the shared list on each successful fetch.
        mPrescriberSpinnerAdapter = new PrescriberSpinnerAdapter(getActivity(), mAcceptedDoctors);
        mMessageRecipientSpinner.setAdapter(mPrescriberSpinnerAdapter);

        // With a locked recipient, the position is found by matching its full name through
        // getIndex, then selected, and the spinner is kept disabled.
        if (mNeedToLockRecipient) {
            if (mRecipient != null) {

                int recipientPosition = mPrescriberSpinnerAdapter.getIndex(mRecipient.getFullName());

                mMessageRecipientSpinner.setSelection(recipientPosition);
                mMessageRecipientSpinner.setEnabled(false);
            }
        }

    }
    //endregion
}
