/*
 * Covers patient messaging under Robolectric against TestBackend. Accounts are made and linked
 * through PatientSocialTestSupport, conversations are created or counted with TestBackend.call,
 * and the UI is driven by clicking tabs and buttons on PatientMainActivity and reading fragment
 * fields directly. Steps that wait on a network answer poll with waitUntil. shown(activity, TAG)
 * fetches the fragment currently on screen by tag. newMessage and send hold the shared steps of
 * opening a new message with the doctor list loaded and pressing send. A nested shadow makes
 * InputMethodManager report that it is accepting text, for the test that sends with no focused
 * view.
 */
package com.dravitor.android.ui.patient.message;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;

import com.dravitor.android.R;
import com.dravitor.android.testing.PatientSocialTestSupport.Account;
import com.dravitor.android.ui.patient.PatientMainActivity;
import com.dravitor.android.utils.PreferenceUtil;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowToast;

import roboguice.RoboGuice;

import static com.dravitor.android.testing.PatientSocialTestSupport.count;
import static com.dravitor.android.testing.PatientSocialTestSupport.link;
import static com.dravitor.android.testing.PatientSocialTestSupport.signUpPatient;
import static com.dravitor.android.testing.PatientSocialTestSupport.signUpPrescriber;
import static com.dravitor.android.testing.PatientTestSupport.start;
import static com.dravitor.android.testing.SignInSupport.click;
import static com.dravitor.android.testing.SignInSupport.idle;
import static com.dravitor.android.testing.SignInSupport.shown;
import static com.dravitor.android.testing.SignInSupport.text;
import static com.dravitor.android.testing.SignInSupport.waitUntil;
import static com.dravitor.android.testing.TestBackend.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * The patient's messages: the conversation list and its filter, a conversation, a reply and a new
 * message to one of the patient's doctors, against the back-end stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PatientMessagesTest {

    @Test
    public void patientFiltersReadsRepliesAndWritesToTheirDoctor() throws Exception {
        Account patient = signUpPatient("MsgJobPatient");
        Account doctor = signUpPrescriber("Msgjobdoctor");
        // The link is made as accepted, so this doctor is offered as a recipient and can write to
        // the patient.
        link(patient, doctor, true);
        // The doctor opens the conversation with one message, so the patient starts with a single
        // conversation holding one message.
        call("POST", "/api/conversations", doctor.as, "{\"conversation\":{\"recipient_id\":" + patient.id
                + ",\"recipient_type\":\"patient\",\"subject\":\"Dosage question\","
                + "\"message_attributes\":[{\"body\":\"Take it with food\"}]}}");
        final PatientMainActivity activity = start(patient.json).get();

        click(activity.findViewById(R.id.menu_messagesTab_patient));
        final PatientMessageFragment messages = shown(activity, PatientMessageFragment.TAG);
        waitUntil("the conversation is listed", () -> count(messages.mListView.getAdapter()) == 1);
        messages.mPatientMessageEditText.setText("nobody");
        // The filter applies as the text changes, so the count drops to 0 with no wait.
        assertEquals(0, count(messages.mListView.getAdapter()));
        messages.mPatientMessageEditText.setText("MSGJOB");
        // The upper-case query still matches the doctor's name, so the filter ignores case.
        assertEquals(1, count(messages.mListView.getAdapter()));
        click(activity.findViewById(R.id.patient_message_cancel));
        // The cancel button empties the filter field.
        assertEquals("", messages.mPatientMessageEditText.getText().toString());

        // Passing null as the view to reuse makes the adapter build a fresh row for position 0.
        View row = messages.mListView.getAdapter().getView(0, null, messages.mListView);
        assertEquals("Doc Msgjobdoctor", text(row, R.id.conversation_item_recipient_name));
        assertEquals("Take it with food", text(row, R.id.conversation_item_message));
        click(row.findViewById(R.id.conversation_item_layout));
        final PatientConversationFragment conversation = shown(activity, PatientConversationFragment.TAG);
        // The conversation loads its messages asynchronously; one message means the doctor's
        // opening one.
        waitUntil("the message is shown", () -> count(conversation.mListView.getAdapter()) == 1);

        click(activity.findViewById(R.id.mainActivity_reply));
        PatientComposeMessageFragment reply = shown(activity, PatientComposeMessageFragment.TAG);
        // A reply keeps the conversation's subject and locks the field, so only the body can be
        // written.
        assertEquals("Dosage question", reply.subjectTextView.getText().toString());
        assertFalse(reply.subjectTextView.isEnabled());
        reply.bodyTextView.setText("Thanks, I will");
        send(activity);
        // After sending, the app returns to the conversation and reloads it, so the test waits for
        // the fragment to be visible with two messages.
        waitUntil("the conversation shows the reply", () -> conversation.isVisible() && count(conversation.mListView.getAdapter()) == 2);
        // a row handed back for reuse shows its own message, in the sent layout for the patient's
        ListAdapter thread = conversation.mListView.getAdapter();
        // Position 1 is the patient's reply. Handing it row 0's view to reuse makes the adapter
        // rebind a row built for the doctor's message, so a row that kept its old type or text
        // would fail the check.
        View recycled = thread.getView(1, thread.getView(0, null, conversation.mListView), conversation.mListView);
        assertEquals("Thanks, I will", text(recycled, R.id.sent_message_item_body));

        activity.onBackPressed();
        // Lets the back-stack change finish before asserting which fragment is shown.
        idle();
        shown(activity, PatientMessageFragment.TAG);
        click(activity.findViewById(R.id.mainActivity_new_message));
        final PatientComposeMessageFragment compose = shown(activity, PatientComposeMessageFragment.TAG);
        // Two entries means the spinner's first entry plus the one linked doctor. Entry 0 chooses
        // no doctor, as the refusal test shows, so index 1 picks the doctor.
        waitUntil("the patient's doctors are offered", () -> count(compose.mMessageRecipientSpinner.getAdapter()) == 2);
        compose.mMessageRecipientSpinner.setSelection(1);
        compose.subjectTextView.setText("Refill timing");
        compose.bodyTextView.setText("When can I refill?");
        send(activity);

        // back on the list, each row names the doctor and marks the patient's own latest message
        waitUntil("both conversations are listed", () -> messages.isVisible() && count(messages.mListView.getAdapter()) == 2);
        // The conversation started last is listed first, at position 0.
        View started = messages.mListView.getAdapter().getView(0, null, messages.mListView);
        assertEquals("Doc Msgjobdoctor", text(started, R.id.conversation_item_recipient_name));
        assertEquals("Refill timing", text(started, R.id.conversation_item_rxname));
        assertEquals("You: When can I refill?", text(started, R.id.conversation_item_message));
        View replied = messages.mListView.getAdapter().getView(1, null, messages.mListView);
        assertEquals("Doc Msgjobdoctor", text(replied, R.id.conversation_item_recipient_name));
        assertEquals("You: Thanks, I will", text(replied, R.id.conversation_item_message));
        // Both conversations are also present on the doctor's side of the back end.
        assertEquals(2, ((JsonArray) call("GET", "/api/conversations", doctor.as, null)).size());
    }

    @Test
    public void composeRefusesAMissingDoctorSubjectOrBody() throws Exception {
        Account patient = signUpPatient("MsgRefusePatient");
        // newMessage leaves the spinner on entry 0, so no doctor is chosen yet.
        final PatientComposeMessageFragment compose = newMessage(patient, "Msgrefusedoctor");
        PatientMainActivity activity = (PatientMainActivity) compose.getActivity();
        compose.subjectTextView.setText("Question");
        compose.bodyTextView.setText("Hello");

        send(activity);
        // Each send is refused with a toast naming the one missing field, and nothing is posted.
        assertEquals(activity.getString(R.string.doctor_missing), ShadowToast.getTextOfLatestToast());
        compose.mMessageRecipientSpinner.setSelection(1);
        // A subject of only spaces counts as missing.
        compose.subjectTextView.setText("  ");
        send(activity);
        assertEquals(activity.getString(R.string.subject_missing), ShadowToast.getTextOfLatestToast());
        compose.subjectTextView.setText("Question");
        compose.bodyTextView.setText("");
        send(activity);
        assertEquals(activity.getString(R.string.body_missing), ShadowToast.getTextOfLatestToast());

        // Gives any request a wrongly started send could make time to land before the back end is
        // checked for zero conversations.
        Thread.sleep(200);
        idle();
        assertEquals(0, ((JsonArray) call("GET", "/api/conversations", patient.as, null)).size());
    }

    @Test
    public void listTellsOfNoConversationsAndOfALoadError() throws Exception {
        PatientMainActivity activity = start(signUpPatient("MsgNonePatient").json).get();
        click(activity.findViewById(R.id.menu_messagesTab_patient));
        final PatientMessageFragment messages = shown(activity, PatientMessageFragment.TAG);
        waitUntil("no conversations is told", () -> messages.noConversationsTextView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, messages.errorLoading.getVisibility());

        // Replacing the stored token makes the next load fail with a refusal.
        RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(PreferenceUtil.class).setAuthToken("expired");
        // Switching to another tab and back makes the messages fragment load again, now with the
        // refused token.
        click(activity.findViewById(R.id.menu_historyTab_patient));
        click(activity.findViewById(R.id.menu_messagesTab_patient));
        shown(activity, PatientMessageFragment.TAG);
        waitUntil("the error is told", () -> messages.errorLoading.getVisibility() == View.VISIBLE);
        // The error and the no-conversations text are never shown together.
        assertEquals(View.GONE, messages.noConversationsTextView.getVisibility());
    }

    /** The keyboard is up and taking text. */
    @Implements(InputMethodManager.class)
    public static class ShadowAcceptingInput extends ShadowInputMethodManager {
        @Implementation
        protected boolean isAcceptingText() {
            // Always reports the keyboard as taking text, whatever view has focus.
            return true;
        }
    }

    @Test
    @Config(shadows = ShadowAcceptingInput.class)
    public void aMessageSentWhileTheKeyboardIsUpAndNoViewHasFocusIsToldAsSent() throws Exception {
        Account patient = signUpPatient("MsgFocusPatient");
        final PatientComposeMessageFragment compose = newMessage(patient, "Msgfocusdoctor");
        PatientMainActivity activity = (PatientMainActivity) compose.getActivity();
        compose.mMessageRecipientSpinner.setSelection(1);
        compose.subjectTextView.setText("Question");
        compose.bodyTextView.setText("Hello");
        // Lets pending work settle so the focus read below reflects the final state.
        idle();
        if (activity.getCurrentFocus() != null) {
            activity.getCurrentFocus().clearFocus();
        }
        // The send below therefore runs with the keyboard reported up and no view holding focus.
        assertNull(activity.getCurrentFocus());

        send(activity);
        waitUntil("the message is sent", () -> activity.getString(R.string.message_sent).equals(ShadowToast.getTextOfLatestToast()));
        // The message actually reached the back end as one conversation.
        assertEquals(1, ((JsonArray) call("GET", "/api/conversations", patient.as, null)).size());
    }

    /** The patient, linked to a new doctor, on a new message whose doctor list has loaded. */
    private static PatientComposeMessageFragment newMessage(Account patient, String doctorName) throws Exception {
        // The doctor is linked as accepted so the compose spinner offers them.
        link(patient, signUpPrescriber(doctorName), true);
        PatientMainActivity activity = start(patient.json).get();
        click(activity.findViewById(R.id.menu_messagesTab_patient));
        click(activity.findViewById(R.id.mainActivity_new_message));
        final PatientComposeMessageFragment compose = shown(activity, PatientComposeMessageFragment.TAG);
        // Returns only after the spinner holds the placeholder entry plus this doctor, so callers
        // can select index 1.
        waitUntil("the patient's doctors are offered", () -> count(compose.mMessageRecipientSpinner.getAdapter()) == 2);
        return compose;
    }

    private static void send(PatientMainActivity activity) {
        // The send button lives in the activity's title bar, not in the compose fragment's view.
        click(activity.findViewById(R.id.mainActivity_sendButton));
    }
}
