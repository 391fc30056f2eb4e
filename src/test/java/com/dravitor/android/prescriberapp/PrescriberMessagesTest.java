/*
 * Robolectric tests of the prescriber's messages flow against the test back end. Conversations are
 * seeded by posting as patients through writeTo. The tests reach the messages list, the
 * new-message screen or a conversation by tapping menu views and fetching the fragment by its tag.
 * They fill fields on the fragment directly and tap the activity's send button. Each refused send
 * is checked through its toast. Loads are made to fail by storing a bad auth token in the
 * preferences and then restoring the real one. The list helpers read rows by inflating them from
 * the adapter, so they see the adapter's data rather than what is on screen.
 */
package com.dravitor.android.prescriberapp;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dravitor.android.R;
import com.dravitor.android.network.models.Doctor;
import com.dravitor.android.testing.SignInSupport;
import com.dravitor.android.ui.patient.message.PrescriberSpinnerAdapter;
import com.dravitor.android.ui.prescriber.PrescriberMainActivity;
import com.dravitor.android.ui.prescriber.message.PrescriberComposeMessageFragment;
import com.dravitor.android.ui.prescriber.message.PrescriberConversationFragment;
import com.dravitor.android.ui.prescriber.message.PrescriberMessageFragment;
import com.dravitor.android.utils.PreferenceUtil;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.dravitor.android.testing.PatientTestSupport.as;
import static com.dravitor.android.testing.PrescriberTestSupport.linkedPatient;
import static com.dravitor.android.testing.PrescriberTestSupport.patientAsking;
import static com.dravitor.android.testing.PrescriberTestSupport.pick;
import static com.dravitor.android.testing.PrescriberTestSupport.signIn;
import static com.dravitor.android.testing.PrescriberTestSupport.signUp;
import static com.dravitor.android.testing.PrescriberTestSupport.start;
import static com.dravitor.android.testing.SignInSupport.click;
import static com.dravitor.android.testing.SignInSupport.idle;
import static com.dravitor.android.testing.SignInSupport.text;
import static com.dravitor.android.testing.SignInSupport.waitForToast;
import static com.dravitor.android.testing.SignInSupport.waitUntil;
import static com.dravitor.android.testing.TestBackend.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Messages: the conversations filtered, one opened and answered; a new message to a patient or to
 * another prescriber of the clinic; a message to the office; what failed loads leave behind.
 */
@RunWith(RobolectricTestRunner.class)
public class PrescriberMessagesTest {

    @Test
    public void conversationsAreFilteredOpenedAndAnswered() throws Exception {
        Doctor doctor = signUp("Replies");
        // Two patients each ask the prescriber and open a conversation, with subjects and first
        // bodies that differ.
        writeTo(doctor, patientAsking(doctor, "Quinn", "Quill"), "Refill question", "Hello");
        writeTo(doctor, patientAsking(doctor, "Ross", "Reed"), "Dosage", "Hi");
        PrescriberMainActivity activity = start(doctor);

        final PrescriberMessageFragment messages = openMessages(activity);
        waitUntil("two conversations", () -> count(messages.mListView) == 2);
        // The filter applies without a wait and ignores case: "QUI" leaves only Quinn Quill, and
        // "zzz" leaves no rows.
        messages.mPrescriberMessageEditText.setText("QUI");
        assertEquals(1, count(messages.mListView));
        View quinn = messages.mListView.getAdapter().getView(0, null, messages.mListView);
        assertEquals("Quinn Quill", text(quinn, R.id.conversation_item_recipient_name));
        messages.mPrescriberMessageEditText.setText("zzz");
        assertEquals(0, count(messages.mListView));
        // Cancel clears the filter and both conversations return.
        click(activity.findViewById(R.id.prescriberMessageCancel));
        assertEquals(2, count(messages.mListView));

        // The row inflated before filtering is tapped; its layout opens the conversation fragment,
        // which is found by tag.
        click(quinn.findViewById(R.id.conversation_item_layout));
        final PrescriberConversationFragment conversation =
                (PrescriberConversationFragment) activity.findFragment(PrescriberConversationFragment.TAG);
        // bodies collects received and sent bodies; one entry means only Quinn's opening "Hello"
        // is shown.
        waitUntil("the conversation", () -> bodies(conversation.mListView).size() == 1);
        click(activity.findViewById(R.id.mainActivity_reply));
        PrescriberComposeMessageFragment reply =
                (PrescriberComposeMessageFragment) activity.findFragment(PrescriberComposeMessageFragment.TAG);
        // Reply opens compose with the recipient and the conversation's subject already filled.
        assertEquals("Quinn Quill", reply.mMessageRecipientEditText.getText().toString());
        assertEquals("Refill question", reply.subjectTextView.getText().toString());
        reply.bodyTextView.setText("Take it daily");
        click(activity.findViewById(R.id.mainActivity_sendButton));
        waitForToast(activity.getString(R.string.message_sent));
        // After sending, the conversation is visible again and its bodies appear in order: the
        // patient's first, then the reply.
        waitUntil("the reply in the conversation", () -> conversation.isVisible()
                && bodies(conversation.mListView).equals(Arrays.asList("Hello", "Take it daily")));
    }

    @Test
    public void loneClinicPrescriberWritesToAPatient() throws Exception {
        Doctor doctor = signUp("Lister");
        linkedPatient(doctor, "Victor", "Vance", null);
        PrescriberMainActivity activity = start(doctor);

        final PrescriberMessageFragment messages = openMessages(activity);
        waitUntil("no conversations", () -> messages.noPatientsError.getVisibility() == View.VISIBLE);
        final PrescriberComposeMessageFragment compose = openNewMessage(activity);
        // For this prescriber the patient toggle is already selected when the recipient choices
        // finish loading.
        assertTrue(compose.mPatientToggle.isSelected());
        pick(compose.mMessageRecipientEditText, "Vic");
        assertEquals("Victor Vance", compose.mMessageRecipientEditText.getText().toString());
        compose.subjectTextView.setText("Lab results");
        compose.bodyTextView.setText("All normal");
        click(activity.findViewById(R.id.mainActivity_sendButton));
        waitForToast(activity.getString(R.string.message_sent));
        // The send returns to the messages list, which now holds the one new conversation with
        // Victor.
        waitUntil("the new conversation", () -> messages.isVisible() && count(messages.mListView) == 1);
        assertEquals("Victor Vance", text(messages.mListView.getAdapter().getView(0, null, messages.mListView),
                R.id.conversation_item_recipient_name));
    }

    @Test
    public void messageToAnotherPrescriberAndToTheOfficeNeedRecipientSubjectAndBody() throws Exception {
        // Signs in as an existing back-end prescriber whose prescriber recipients include Mark
        // Middleton.
        PrescriberMainActivity activity = start(signIn("prescriber@clinic.test", "prescriber1"));
        final PrescriberMessageFragment messages = openMessages(activity);
        PrescriberComposeMessageFragment compose = openNewMessage(activity);
        View send = activity.findViewById(R.id.mainActivity_sendButton);
        // With no recipient, send is refused with the patient message; after the doctor toggle is
        // tapped, the refusal names the missing doctor instead.
        refused(send, R.string.patient_missing);
        click(compose.mDoctorToggle);
        refused(send, R.string.doctor_missing);
        PrescriberSpinnerAdapter doctors = (PrescriberSpinnerAdapter) compose.mMessageRecipientSpinner.getAdapter();
        // getIndex gives Mark's spinner position, which must be above 0.
        int mark = doctors.getIndex("Mark Middleton");
        assertTrue(mark > 0);
        compose.mMessageRecipientSpinner.setSelection(mark);
        // idle lets the spinner's selection reach the fragment before the next tap.
        idle();
        // the prescriber picked is no patient's recipient
        click(compose.mPatientToggle);
        // After switching back, the prescriber is chosen again before the subject and body are
        // checked, since the patient side has no recipient.
        refused(send, R.string.patient_missing);
        click(compose.mDoctorToggle);
        compose.mMessageRecipientSpinner.setSelection(mark);
        idle();
        // Once a recipient is set, the checks go subject first, then body.
        refused(send, R.string.subject_missing);
        compose.subjectTextView.setText("Cover on Friday 7b");
        refused(send, R.string.body_missing);
        compose.bodyTextView.setText("Can you cover my patients?");
        click(send);
        waitForToast(activity.getString(R.string.message_sent));
        waitUntil("back on the messages", messages::isVisible);

        // The office button opens compose with the recipient fixed to "Office" and the field
        // disabled.
        click(activity.findViewById(R.id.doctor_messages_message_office));
        compose = (PrescriberComposeMessageFragment) activity.findFragment(PrescriberComposeMessageFragment.TAG);
        assertEquals("Office", compose.mMessageRecipientEditText.getText().toString());
        assertFalse(compose.mMessageRecipientEditText.isEnabled());
        refused(send, R.string.subject_missing);
        compose.subjectTextView.setText("Supplies 7b");
        refused(send, R.string.body_missing);
        compose.bodyTextView.setText("We need more gloves");
        // The earlier send left a message_sent toast recorded; clearing the recorded toasts means
        // the one awaited next comes from this send.
        ShadowToast.reset();
        click(send);
        waitForToast(activity.getString(R.string.message_sent));
        // The prescriber message is found by its subject in the rx name field, and the office
        // message by its last body, shown with a "You: " prefix.
        waitUntil("both conversations listed", () -> messages.isVisible()
                && texts(messages.mListView, R.id.conversation_item_rxname).contains("Cover on Friday 7b")
                && texts(messages.mListView, R.id.conversation_item_message).contains("You: We need more gloves"));
    }

    @Test
    public void failedLoadsLeaveNoOfficeButtonHiddenAndNoSendWithoutRecipient() throws Exception {
        Doctor doctor = signUp("Offline");
        PrescriberMainActivity activity = start(doctor);
        PreferenceUtil prefs = SignInSupport.preferences();
        // With a bad token, loading the conversations fails, and the office button stays hidden.
        prefs.setAuthToken("not-a-token");
        final PrescriberMessageFragment messages = openMessages(activity);
        waitUntil("the load error", () -> messages.errorLoadingTextView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, messages.mDoctorMessageOffice.getVisibility());
        prefs.setAuthToken(doctor.getAuthenticationToken());
        // Pausing and resuming makes the fragment load again, now with the restored token, which
        // shows the empty state and the office button.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        waitUntil("no conversations", () -> messages.noPatientsError.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, messages.mDoctorMessageOffice.getVisibility());

        // the recipient choices fail to load: no toggle is selected, and still a recipient is needed
        prefs.setAuthToken("not-a-token");
        // The form opens even though its recipient choices failed to load, and the exact
        // connection toast is expected; the real token is restored before the send check.
        click(activity.findViewById(R.id.mainActivity_new_message));
        waitForToast("Failed to load message form. Please check your internet connection and try again.");
        prefs.setAuthToken(doctor.getAuthenticationToken());
        PrescriberComposeMessageFragment compose =
                (PrescriberComposeMessageFragment) activity.findFragment(PrescriberComposeMessageFragment.TAG);
        compose.subjectTextView.setText("Lab results");
        compose.bodyTextView.setText("All normal");
        // Subject and body are filled, yet with no toggle selected send is still refused for the
        // missing patient.
        refused(activity.findViewById(R.id.mainActivity_sendButton), R.string.patient_missing);
    }

    /** A patient starts a conversation with the prescriber, as the patient app does. */
    private static void writeTo(Doctor doctor, JsonObject patient, String subject, String body) throws Exception {
        // Subject and body are joined into the JSON without escaping, so they must contain no
        // quotes or backslashes.
        call("POST", "/api/conversations", as(patient), "{\"conversation\":{\"recipient_id\":\""
                + doctor.getId() + "\",\"recipient_type\":\"doctor\",\"subject\":\"" + subject
                + "\",\"message_attributes\":[{\"body\":\"" + body + "\"}]}}");
    }

    private static PrescriberMessageFragment openMessages(PrescriberMainActivity activity) {
        click(activity.findViewById(R.id.menu_messageTab));
        // The fragment is fetched by tag right after the tap.
        return (PrescriberMessageFragment) activity.findFragment(PrescriberMessageFragment.TAG);
    }

    /** The new-message screen, once its recipient choices are set up. */
    private static PrescriberComposeMessageFragment openNewMessage(PrescriberMainActivity activity) throws Exception {
        click(activity.findViewById(R.id.mainActivity_new_message));
        final PrescriberComposeMessageFragment compose =
                (PrescriberComposeMessageFragment) activity.findFragment(PrescriberComposeMessageFragment.TAG);
        // Either toggle being selected marks the recipient choices as loaded; the patient-only and
        // clinic cases differ in which one starts selected.
        waitUntil("recipient choices", () -> compose.mPatientToggle.isSelected() || compose.mDoctorToggle.isSelected());
        return compose;
    }

    /**
     * Unlike the favourites check, no dialog is involved; only the newest toast is compared with
     * the resource's text.
     */
    private static void refused(View send, int message) {
        click(send);
        assertEquals(send.getContext().getString(message), ShadowToast.getTextOfLatestToast());
    }

    private static int count(ListView list) {
        // A missing adapter counts as 0, so polls can start before the first load sets one.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /**
     * For each row in order, adds the text of each given id that the row contains, skipping ids
     * the row lacks. For example, a received row then a sent row yield ["Hello", "Take it daily"]
     * through bodies.
     */
    private static List<String> texts(ListView list, int... ids) {
        List<String> texts = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            for (int id : ids) {
                if (row.findViewById(id) != null) {
                    texts.add(text(row, id));
                }
            }
        }
        return texts;
    }

    private static List<String> bodies(ListView messages) {
        // Each message row holds either a received or a sent body view, so one text per message is
        // collected.
        return texts(messages, R.id.received_message_item_body, R.id.sent_message_item_body);
    }
}
