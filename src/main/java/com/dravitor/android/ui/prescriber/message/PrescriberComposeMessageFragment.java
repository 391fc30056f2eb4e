/*
 * Lets a prescriber write a message in one of three modes, chosen from the fragment arguments in
 * onViewCreated. Office mode is chosen when the office flag is true. Reply mode is chosen when
 * other arguments are present, and fixes the subject, conversation id and recipient. New-message
 * mode is chosen when there are no arguments: it loads accepted doctors and then sets up the
 * patient/prescriber toggles. The Send button belongs to the host activity and gets an
 * OnSendClicked listener, which checks the form and starts one of three network tasks. The shared
 * mRecipient field is set by spinner selection, by patientClick or by the reply arguments; it is
 * cleared by the toggles and after a successful send. The host activity must implement Callbacks,
 * because onAttach casts it before any view is created.
 */
package com.dravitor.android.ui.prescriber.message;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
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
import com.dravitor.android.network.models.DoctorMessage;
import com.dravitor.android.network.models.DoctorResponse;
import com.dravitor.android.network.models.Message;
import com.dravitor.android.network.models.Patient;
import com.dravitor.android.network.models.Recipient;
import com.dravitor.android.network.models.Result;
import com.dravitor.android.network.models.SendConversation;
import com.dravitor.android.network.models.SendMessage;
import com.dravitor.android.ui.patient.message.PrescriberSpinnerAdapter;
import com.dravitor.android.ui.prescriber.script.PatientAutoCompleteAdapter;
import com.dravitor.android.ui.views.ProximaNovaButton;
import com.dravitor.android.ui.views.RightLockedRoboFragment;
import com.dravitor.android.utils.GsonUtil;
import com.dravitor.android.utils.PreferenceUtil;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

public class PrescriberComposeMessageFragment extends RightLockedRoboFragment implements PatientAutoCompleteAdapter.Callbacks {

    public static final String TAG = PrescriberComposeMessageFragment.class.getSimpleName();

    /**
     * Boolean argument that selects office mode; when the key is absent, getBoolean returns false.
     */
    public static final String OFFICE_KEY = "office";
    /**
     * Full name of the placeholder doctor at spinner position 0. The selection listener treats an
     * item with this name (trimmed, case ignored) as "no doctor chosen".
     */
    public static final String SPINNER_PROMPT = "Prescriber Name";
    /**
     * Argument holding a Recipient as JSON. In reply mode it must hold a string, since isEmpty is
     * called on it; an empty string means no recipient is preset.
     */
    public static final String RECIPIENT_KEY = "recipient_key";
    public static final String CONVERSATION_ID_KEY = "conversation_id_key";
    public static final String SUBJECT_KEY = "subject_key";

    @InjectView(R.id.doctor_new_message_subject)
    public TextView subjectTextView;

    @InjectView(R.id.doctor_new_message_body)
    public TextView bodyTextView;

	// Toggle buttons at top with patient or prescriber
    @InjectView(R.id.patient_doctor_toggle_layout)
    public LinearLayout mToggleLayout;

    @InjectView(R.id.patient_toggle_button)
    public ProximaNovaButton mPatientToggle;

    @InjectView(R.id.doctor_toggle_button)
    public ProximaNovaButton mDoctorToggle;

    /**
     * This one field serves three roles: patient search with suggestions, the fixed "Office"
     * label, and the reply recipient's name. Its exact text "Office" is what routes a send to the
     * office.
     */
    @InjectView(R.id.message_recipient_edit_text)
    public AutoCompleteTextView mMessageRecipientEditText;

    @InjectView(R.id.message_recipient_spinner)
    public Spinner mMessageRecipientSpinner;

    /**
     * Used both by the send tasks and by the patient auto-complete adapter.
     */
    @Inject
    public NetworkClient mNetworkClient;
    /**
     * Supplies the signed-in doctor's id, which is left out of the spinner list.
     */
    @Inject
    public PreferenceUtil mPreferenceUtil;

    /**
     * Holds the prompt doctor at index 0, followed by accepted doctors. The spinner adapter wraps
     * this same list, so it is never replaced, only cleared and refilled.
     */
    private List<Doctor> mDoctors;
    private PrescriberSpinnerAdapter mPrescriberSpinnerAdapter;
    private Doctor mSpinnerPromptDoctor = new Doctor(SPINNER_PROMPT, "");
    /**
     * Null means no recipient has been chosen. The toggles reset it, and so does every successful
     * send.
     */
    private Recipient mRecipient;
    /**
     * Non-null only in reply mode. It decides whether the toggles get enabled and whether Send
     * posts to the existing conversation or creates a new one.
     */
    private String mConversationId;

    Callbacks mCallback;

    /**
     * showSendButton runs when the view is created, hideOtherButtons when it is destroyed, and
     * onMessageSent after any of the three sends succeeds.
     */
    public interface Callbacks {
		public void showSendButton();
		public void hideOtherButtons();
        public void onMessageSent();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails fast at attach time, so every later mCallback call can assume the cast worked.
            mCallback = (Callbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Does not implement DoctorComposeMessageFragment.Callbacks");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_doctor_new_message, container, false);
		// Called before the activity's send button gets its listener, and paired with
		// hideOtherButtons in onDestroyView.
		mCallback.showSendButton();
        ButterKnife.inject(this, v);

        // The activity layout must already contain this button. Each new view installs a fresh
        // listener, replacing the one from any earlier view.
        getActivity().findViewById(R.id.mainActivity_sendButton).setOnClickListener(new OnSendClicked());

        return v;
    }

    /**
     * Called when the fragment's view has been created.
     *
     * @param view The view
     * @param savedInstanceState Instance state
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Resets the list to just the prompt, so a view recreated on the same fragment does not
        // pile up doctors from an earlier fetch.
        if (mDoctors == null) {
            mDoctors = new ArrayList<Doctor>();
            mDoctors.add(mSpinnerPromptDoctor);
        } else {
            mDoctors.clear();
            mDoctors.add(mSpinnerPromptDoctor);
        }

        // Office mode hides the toggles and spinner and never fetches doctors, so initToggles
        // never runs in this mode.
        if (getArguments() != null && getArguments().getBoolean(OFFICE_KEY)) {
			mToggleLayout.setVisibility(View.GONE);
			mMessageRecipientSpinner.setVisibility(View.GONE);
			mMessageRecipientEditText.setVisibility(View.VISIBLE);
			// Must match the literal that OnSendClicked compares against.
			mMessageRecipientEditText.setText("Office");
			mMessageRecipientEditText.setEnabled(false);
        } else if (getArguments() != null) {
            // Reply mode: the subject, recipient field and both toggles are locked. Doctors are
            // not fetched, so initToggles also never runs here.
            String subject = getArguments().getString(SUBJECT_KEY);
            subjectTextView.setEnabled(false);
            subjectTextView.setText(subject);
            mConversationId = getArguments().getString(CONVERSATION_ID_KEY);
            String recipientJson = getArguments().getString(RECIPIENT_KEY);
            // With a non-empty JSON, the parsed recipient's name is shown; with an empty one,
            // mRecipient stays null, which OnSendClicked accepts because a conversation id is set.
            if (!recipientJson.isEmpty()) {
                mRecipient = GsonUtil.getGson().fromJson(recipientJson, Recipient.class);
                mMessageRecipientEditText.setText(mRecipient.getFullName());
            }
            mMessageRecipientSpinner.setVisibility(View.GONE);
            mMessageRecipientEditText.setVisibility(View.VISIBLE);
			mMessageRecipientEditText.setEnabled(false);
			mDoctorToggle.setEnabled(false);
			mPatientToggle.setEnabled(false);
        } else {
            // fetch doctors
            new GetDoctorsAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

		// Maps the selected position back to a Doctor. For example, position 0 is the "Prescriber
		// Name" prompt, so mRecipient becomes null; any other position wraps that doctor and moves
		// focus to the subject.
		mMessageRecipientSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				Doctor doctor = mPrescriberSpinnerAdapter.getItem(i);
				if (doctor.getFullName() != null && !doctor.getFullName().trim().equalsIgnoreCase(SPINNER_PROMPT)) {
					Log.d(TAG, "Clicked on doctor " + doctor.getFullName());
					mRecipient = new Recipient(doctor);
					subjectTextView.requestFocus();
				} else {
					Log.w(TAG, "No doctor selected, on spinner prompt");
					mRecipient = null;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});
    }

	@Override
	public void onDestroyView() {
        super.onDestroyView();
		mCallback.hideOtherButtons();
	}

    /**
     * Called only from GetDoctorsAsync.onSuccess, which means only in new-message mode. When no
     * recipient with a role is set, patient mode is selected and the patient auto-complete is
     * installed.
     */
    private void initToggles() {

        // if conversationId is null, we are creating a new message, not replying to existing conversation
		if (mConversationId == null) {
			mMessageRecipientEditText.setEnabled(true);
			mDoctorToggle.setEnabled(true);
			mPatientToggle.setEnabled(true);
		}

        if (mRecipient != null && mRecipient.getRole() != null) {
            mDoctorToggle.setSelected(true);
            mPatientToggle.setSelected(false);
            mMessageRecipientEditText.setHint("Prescriber Name");
            setupRecipientAdapters(true);
        } else {
            mDoctorToggle.setSelected(false);
            mPatientToggle.setSelected(true);
            mMessageRecipientEditText.setHint("Patient Name");
            setupRecipientAdapters(false);
        }

		// The two toggles act as one switch. Tapping either one clears the recipient, flips
		// both selections, swaps the text field and spinner, and rebuilds the matching adapter.
		mPatientToggle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mMessageRecipientEditText.setText("");
				mRecipient = null;

				// The current selection is read before it is flipped: a selected patient toggle
				// switches to prescriber mode and shows the spinner.
				if (mPatientToggle.isSelected()) {
					mPatientToggle.setSelected(false);
					mDoctorToggle.setSelected(true);
					mMessageRecipientEditText.setVisibility(View.GONE);
					mMessageRecipientSpinner.setVisibility(LinearLayout.VISIBLE);
					mMessageRecipientEditText.setHint("Prescriber Name");
					setupRecipientAdapters(true);
				} else {
					mPatientToggle.setSelected(true);
					mDoctorToggle.setSelected(false);
					mMessageRecipientEditText.setVisibility(View.VISIBLE);
					mMessageRecipientSpinner.setVisibility(View.GONE);
					mMessageRecipientEditText.setHint("Patient Name");
					setupRecipientAdapters(false);
				}
			}
		});

		// Mirrors the patient toggle. With the doctor toggle selected, a tap switches to patient
		// mode; otherwise it switches to prescriber mode.
		mDoctorToggle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mMessageRecipientEditText.setText("");
				mRecipient = null;

				if (mDoctorToggle.isSelected()) {
					mDoctorToggle.setSelected(false);
					mMessageRecipientEditText.setHint("Patient Name");
					mPatientToggle.setSelected(true);
					mMessageRecipientEditText.setVisibility(View.VISIBLE);
					mMessageRecipientSpinner.setVisibility(View.GONE);
					setupRecipientAdapters(false);
				} else {
					mDoctorToggle.setSelected(true);
					mMessageRecipientEditText.setHint("Prescriber Name");
					mPatientToggle.setSelected(false);
					mMessageRecipientEditText.setVisibility(View.GONE);
					mMessageRecipientSpinner.setVisibility(LinearLayout.VISIBLE);
					setupRecipientAdapters(true);
				}
			}
		});
    }

	/**
	 * Each call builds a new adapter. The spinner adapter wraps the shared mDoctors list; the
	 * patient adapter gets this fragment as its callbacks, so a picked patient arrives in
	 * patientClick.
	 */
	private void setupRecipientAdapters(boolean isPrescriber) {
		if (isPrescriber) {
			mPrescriberSpinnerAdapter = new PrescriberSpinnerAdapter(getActivity(), mDoctors);
			mMessageRecipientSpinner.setAdapter(mPrescriberSpinnerAdapter);
		} else {
			// Suggestions begin at three typed characters: "Ann" triggers a lookup, "An" does not.
			mMessageRecipientEditText.setThreshold(3);
			mMessageRecipientEditText.setAdapter(new PatientAutoCompleteAdapter(getActivity(), mNetworkClient, this));
		}
	}

    /**
     * Sends only the trimmed body to the office; the subject is checked in OnSendClicked but not
     * sent.
     */
    private class MessageOfficeAsync extends BaseRestAsync<Void, DoctorMessage> {

        @Override
        protected Result<DoctorMessage> doInBackground(Void... params) {

            Message message = new Message(bodyTextView.getText().toString().trim());
            SendMessage sendMessage = new SendMessage(message);

            return mNetworkClient.messageOffice(sendMessage);
        }

        @Override
        public void onSuccess(DoctorMessage message) {
            // UI work is skipped when the result arrives after the fragment has lost its activity
            // or is no longer visible.
            if (getActivity() != null && PrescriberComposeMessageFragment.this != null && isVisible()) {

                // clear out data
                mRecipient = null;
                subjectTextView.setText("");
                bodyTextView.setText("");

                // hide keyboard
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden only while the input method reports it is accepting text,
                // using the window token of the focused view.
                if (imm.isAcceptingText()) {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }

                Toast.makeText(getActivity(), getActivity().getString(R.string.message_sent), Toast.LENGTH_SHORT).show();
                mCallback.onMessageSent();
            }
        }

        @Override
        public void onFailure(RetrofitError error) {
            Log.e(TAG, "An error occurred while trying to message office", error);
            if (getActivity() != null && PrescriberComposeMessageFragment.this != null && isVisible()) {
                Toast.makeText(getActivity(), getString(R.string.error_has_occured), Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Only logs: the form keeps its text and no message is shown.
         */
        @Override
        public void onEmptyResult() {
            Log.w(TAG, "Empty result returned while trying to message office");
        }

        @Override
        public void onTimeout() {
            Log.e(TAG, "Timed out while trying to message office");
            if (getActivity() != null && PrescriberComposeMessageFragment.this != null && isVisible()) {
                Toast.makeText(getActivity(), getString(R.string.error_has_occured), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Posts the trimmed body into the existing conversation, putting mConversationId on both the
     * SendMessage and the Conversation. The task is started without parameters, so params go
     * unused.
     */
    private class PostMessageAsync extends BaseRestAsync<Conversation, Message> {

        @Override
        protected Result<Message> doInBackground(Conversation... params) {

            Message message = new Message(bodyTextView.getText().toString().trim());
            SendMessage sendMessage = new SendMessage(message);
            sendMessage.setConversationId(mConversationId);
            Conversation conversation = new Conversation();
            conversation.setId(mConversationId);

            return mNetworkClient.sendMessage(sendMessage, conversation);
        }

        @Override
        public void onSuccess(Message message) {
            if (getActivity() != null && PrescriberComposeMessageFragment.this != null && isVisible()) {

                // clear out data
                mRecipient = null;
                subjectTextView.setText("");
                bodyTextView.setText("");

                // hide keyboard
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isAcceptingText()) {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }

                Toast.makeText(getActivity(), getActivity().getString(R.string.message_sent), Toast.LENGTH_SHORT).show();
                mCallback.onMessageSent();
            }
        }

        @Override
        public void onFailure(RetrofitError error) {
            Log.e(TAG, "An error occurred while trying to send message", error);
            if (getActivity() != null && PrescriberComposeMessageFragment.this != null && isVisible()) {
                Toast.makeText(getActivity(), getString(R.string.error_has_occured), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onEmptyResult() {
            Log.w(TAG, "Empty result returned while trying to send message");
        }

        @Override
        public void onTimeout() {
            Log.e(TAG, "Timed out while trying to send message");
            if (getActivity() != null && PrescriberComposeMessageFragment.this != null && isVisible()) {
                Toast.makeText(getActivity(), getString(R.string.error_has_occured), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Creates a new conversation from the form: the recipient id as a string, a recipient type,
     * the subject, and a single message holding the trimmed body.
     */
    private class GetConversationAsync extends BaseRestAsync<Void, Conversation> {

        @Override
        protected Result<Conversation> doInBackground(Void... params) {

            Conversation conversation = new Conversation();
            // Reads mRecipient, which OnSendClicked checks is set before starting this task.
            conversation.setRecipient_id(mRecipient.getId().toString());
            // The type follows the doctor toggle at run time. A patient picked through
            // patientClick is sent as "patient" as long as that toggle is not selected.
            if (mDoctorToggle.isSelected())
                conversation.setRecipient_type("doctor");
            else
                conversation.setRecipient_type("patient");

            // The subject is sent untrimmed, while the body is trimmed. OnSendClicked only checked
            // that the trimmed subject is non-empty.
            conversation.setSubject(subjectTextView.getText().toString());
            List<Message> messages = new ArrayList<Message>();
            messages.add(new Message(bodyTextView.getText().toString().trim()));
            conversation.setMessage_attributes(messages);
            SendConversation sendConversation = new SendConversation(conversation);

            return mNetworkClient.getConversation(sendConversation);
        }

        @Override
        public void onSuccess(Conversation conversation) {
            if (getActivity() != null && PrescriberComposeMessageFragment.this != null && isVisible()) {

                // clear out data
                mRecipient = null;
                subjectTextView.setText("");
                bodyTextView.setText("");

                // hide keyboard
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isAcceptingText()) {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }

                Toast.makeText(getActivity(), getActivity().getString(R.string.message_sent), Toast.LENGTH_SHORT).show();
                mCallback.onMessageSent();
            }
        }

        @Override
        public void onFailure(RetrofitError error) {
            Log.e(TAG, "An error occurred while trying to get conversation", error);
            if (getActivity() != null && PrescriberComposeMessageFragment.this != null && isVisible()) {
                Toast.makeText(getActivity(), getString(R.string.error_has_occured), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onEmptyResult() {
            Log.w(TAG, "Empty result returned while trying to get conversation");
        }

        @Override
        public void onTimeout() {
            Log.e(TAG, "Timed out while trying to get conversation");
            if (getActivity() != null && PrescriberComposeMessageFragment.this != null && isVisible()) {
                // Unlike the other tasks, a timeout here shows its own specific message.
                Toast.makeText(getActivity(), getString(R.string.timed_out_while_trying_to_get_conversation), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Loads the accepted doctors for the spinner, then sets up the toggles. Without a successful
     * result the toggles are never initialised.
     */
    private class GetDoctorsAsync extends BaseRestAsync<Void, DoctorResponse> {
        @Override
        protected Result<DoctorResponse> doInBackground(Void... params) {
            return mNetworkClient.getAcceptedDoctors();
        }

        @Override
        public void onSuccess(DoctorResponse doctorResponse) {

            if (getActivity() != null && PrescriberComposeMessageFragment.this != null && isVisible()) {

                // check null
                if (doctorResponse == null || doctorResponse.getDoctors() == null || doctorResponse.getDoctors().size() <= 0) {
                    // With no other prescribers only patients can be addressed, so the toggles and
                    // adapters are still set up.
                    initToggles();
                    return;
                }

                // Adds each doctor with an id other than the signed-in doctor's. For example, a
                // response of A (id 5) and B (id 7), with own id 7, leaves [prompt, A].
                for (Doctor doctor : doctorResponse.getDoctors()) {
                    if (doctor.getId() != null && !doctor.getId().equals(mPreferenceUtil.getDoctorId())) {
                        mDoctors.add(doctor);
                    }
                }
                initToggles();
            }
        }

        @Override
        public void onFailure(RetrofitError error) {
            Log.e(TAG, "An error occurred while trying to get doctor", error);
            if (getActivity() != null && PrescriberComposeMessageFragment.this != null && isVisible()) {
                // initToggles is not called on failure, so the toggles keep their layout state and
                // the form cannot switch modes.
                Toast.makeText(getActivity(), "Failed to load message form. Please check your internet connection and try again.", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onEmptyResult() {
            Log.w(TAG, "Empty result returned while trying to get doctor");
        }

        @Override
        public void onTimeout() {
            Log.e(TAG, "Timed out while trying to get doctor");
            if (getActivity() != null && PrescriberComposeMessageFragment.this != null && isVisible()) {
                Toast.makeText(getActivity(), getString(R.string.timed_out_while_trying_to_load_message_form), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Checks run in a fixed order, and the first one that fails shows its message and stops. The
     * order is: office text, missing doctor, missing patient outside reply mode, empty subject,
     * empty body. Only then is a task chosen: PostMessageAsync when a conversation id exists,
     * otherwise GetConversationAsync.
     */
    private class OnSendClicked implements View.OnClickListener {

        @Override
		public void onClick(View view) {
			// Any recipient text exactly equal to "Office" takes this route, whatever the toggles
			// show.
			if (mMessageRecipientEditText.getText().toString().equals("Office")) {
				if (subjectTextView.getText().toString().trim().equals(""))
					Toast.makeText(getActivity(), getString(R.string.subject_missing), Toast.LENGTH_SHORT).show();
				else if (bodyTextView.getText().toString().trim().equals(""))
					Toast.makeText(getActivity(), getString(R.string.body_missing), Toast.LENGTH_SHORT).show();
				else {
					new MessageOfficeAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			} else if (mRecipient == null && mDoctorToggle.isSelected()) {
				// A missing recipient is reported for whichever toggle is selected; with neither
				// selected (the doctor list not loaded) as for the default patient toggle.
				Toast.makeText(getActivity(), getString(R.string.doctor_missing), Toast.LENGTH_SHORT).show();
			} else if (mRecipient == null && mConversationId == null) {
				// A reply with no preset recipient passes here because mConversationId is set. For
				// example, an empty recipient JSON plus a filled subject and body ends in
				// PostMessageAsync.
				Toast.makeText(getActivity(), getString(R.string.patient_missing), Toast.LENGTH_SHORT).show();
			} else if (subjectTextView.getText().toString().trim().equals("")) {
				Toast.makeText(getActivity(), getString(R.string.subject_missing), Toast.LENGTH_SHORT).show();
			} else if (bodyTextView.getText().toString().trim().equals("")) {
				Toast.makeText(getActivity(), getString(R.string.body_missing), Toast.LENGTH_SHORT).show();
			} else if (mConversationId != null) {
				new PostMessageAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				new GetConversationAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}

    /**
     * Receives the patient chosen in the auto-complete list. It records the patient as the
     * recipient, shows the name, closes the drop-down and moves focus to the subject.
     */
    @Override
	public void patientClick(Patient patient) {
		mRecipient = new Recipient(patient);
		mMessageRecipientEditText.setText(patient.getFullName());
		mMessageRecipientEditText.dismissDropDown();
		subjectTextView.requestFocus();
	}
}
