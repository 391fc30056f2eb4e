/*
 * Tests PatientMainActivity against data created on the back end through PatientTestSupport and
 * TestBackend. It covers the history tab listing discontinued medications, the tab's empty and
 * error states, and its reload on resume. It also covers a fax-failed push notification leading to
 * the prescription's fax page, the feedback e-mail, and the badge count reset on resume. The
 * helper history switches to the tab and returns the fragment's view. Loads finish asynchronously,
 * so the tests poll that view with waitUntil.
 */
package com.dravitor.android.ui.patient;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.dravitor.android.R;
import com.dravitor.android.broadcasts.GcmBroadcastReceiver;
import com.dravitor.android.testing.PatientTestSupport;
import com.dravitor.android.testing.PushSupport;
import com.dravitor.android.testing.SignInSupport;
import com.dravitor.android.testing.TestBackend;
import com.dravitor.android.ui.patient.history.PatientHistoryFragment;
import com.dravitor.android.utils.PreferenceUtil;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static com.dravitor.android.testing.SignInSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The patient's history, the fax-failed push, feedback and the badge reset.
 */
@RunWith(RobolectricTestRunner.class)
public class PatientMainActivityTest {

    /**
     * The tab click must come first so that the fragment is in place when it is looked up by tag.
     */
    private static View history(PatientMainActivity activity) {
        SignInSupport.click(activity.findViewById(R.id.menu_historyTab_patient));
        return activity.findFragment(PatientHistoryFragment.TAG).getView();
    }

    /** A script for Amoxicillin that the patient stopped taking. */
    private static void discontinued(JsonObject patient) throws Exception {
        // Writes a script at the pharmacy and takes the id of its first prescribed medication. It
        // then discontinues that medication as the patient, which is what places it in the
        // history.
        JsonObject script = PatientTestSupport.writeScript(patient, "Amoxicillin", PatientTestSupport.MAIN_STREET_PHARMACY);
        int drug = script.getAsJsonArray("prescribed_medications").get(0).getAsJsonObject().get("id").getAsInt();
        TestBackend.call("PUT", "/api/prescribed_medications/" + drug + "/discontinue_drug", PatientTestSupport.as(patient), "");
    }

    private static boolean shows(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void historyListsTheDiscontinuedMedicationsWithTheirPrescribers() throws Exception {
        JsonObject patient = PatientTestSupport.newPatient("main.history@example.com");
        discontinued(patient);
        // A second, still active script is written, so the single group counted below shows that
        // only discontinued medications are listed.
        PatientTestSupport.writeScript(patient, "Lisinopril", PatientTestSupport.MAIN_STREET_PHARMACY);

        final View view = history(PatientTestSupport.start(patient).get());
        final ExpandableListView list = (ExpandableListView) view.findViewById(R.id.patient_history_listview);
        waitUntil("the history", () -> list.getExpandableListAdapter() != null);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        // The group row is built straight from the adapter to read its drug and prescriber texts.
        View row = list.getExpandableListAdapter().getGroupView(0, false, null, list);
        assertEquals("Amoxicillin", SignInSupport.text(row, R.id.patient_history_drug_name));
        // The prescriber text is matched with contains rather than equals, so extra text around
        // the name is allowed.
        assertTrue(SignInSupport.text(row, R.id.patient_history_doctor_name).contains("Alice Prescott"));
    }

    @Test
    public void historyTellsNoHistoryAndErrorsAndShowsTheListAgainAfterAGoodLoad() throws Exception {
        JsonObject patient = PatientTestSupport.newPatient("main.history.errors@example.com");
        final View none = history(PatientTestSupport.start(patient).get());
        waitUntil("no history", () -> shows(none, R.id.patient_history_no_history));
        // With no history, the title is hidden and only the no-history text shows.
        assertEquals(View.GONE, none.findViewById(R.id.patient_history_title_text).getVisibility());

        discontinued(patient);
        // The real token is kept so it can be restored. The activity is then started with an
        // invalid token, so the history request fails.
        String token = patient.get("authentication_token").getAsString();
        patient.addProperty("authentication_token", "expired");
        // The controller is kept so that this same activity can be paused and resumed later.
        ActivityController<PatientMainActivity> controller = PatientTestSupport.start(patient);
        final View view = history(controller.get());
        waitUntil("the error", () -> shows(view, R.id.patient_history_error_text));
        assertEquals(View.GONE, view.findViewById(R.id.patient_history_listview).getVisibility());

        // back to the screen with a good session: the same view loads again
        patient.addProperty("authentication_token", token);
        // Restoring the token and signing in again stores a good session. Pause and resume then
        // reload the history into the same view, which must switch back from the error to the
        // list.
        PatientTestSupport.signIn(patient);
        controller.pause().resume();
        waitUntil("the history", () -> shows(view, R.id.patient_history_title_text));
        assertEquals(View.VISIBLE, view.findViewById(R.id.patient_history_listview).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.patient_history_error_text).getVisibility());
    }

    @Test
    public void aFaxFailedPushOpensThatPrescriptionsPage() throws Exception {
        JsonObject patient = PatientTestSupport.newPatient("main.fax@example.com");
        // The script's id becomes the prescription_id in the push extras.
        int id = PatientTestSupport.writeScript(patient, "Amoxicillin", PatientTestSupport.MAIN_STREET_PHARMACY).get("id").getAsInt();
        PatientTestSupport.signIn(patient);
        Context context = RuntimeEnvironment.getApplication();
        // The receiver is called directly with an alert text and an extras JSON naming the
        // fax.failed action for a patient.
        new GcmBroadcastReceiver().onReceive(context, new Intent()
                .putExtra(GcmBroadcastReceiver.ALERT_KEY, "The fax to your pharmacy failed.")
                .putExtra(GcmBroadcastReceiver.EXTRAS_KEY, "{\"action\":\"fax.failed\",\"recipient_type\":\"patient\",\"prescription_id\":" + id + "}"));

        // The notification posted under FAX_KEY holds a pending intent. Its saved intent is what
        // tapping the notification would start.
        Notification notification = PushSupport.notification(GcmBroadcastReceiver.FAX_KEY);
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        PatientMainActivity activity = PatientTestSupport.launch(PatientMainActivity.class, tapped).get();
        // Launching the main screen with that intent must load the prescription's fax page with
        // HTTP status 200.
        assertEquals(200, PatientRefillsTest.loadedPage(activity, "/api/prescriptions/" + id + "/fax"));
    }

    @Test
    public void feedbackWritesAnEmailAndResumingResetsTheBadgeOnTheBackEnd() throws Exception {
        JsonObject patient = PatientTestSupport.newPatient("main.badge@example.com");
        String path = "/api/patients/" + patient.get("id").getAsInt();
        // The badge count is set to 3 both on the back end and locally, so the reset on resume has
        // something to clear.
        TestBackend.call("PUT", path, PatientTestSupport.as(patient), "{\"patient\":{\"badge_count\":3}}");
        PatientTestSupport.signIn(patient).setBadgeCount(3);
        PatientMainActivity activity = PatientTestSupport.start(patient).get();

        SignInSupport.click(activity.findViewById(R.id.menu_feedback));
        // Feedback starts a chooser wrapping a SENDTO intent with a mailto address, so the user
        // picks an e-mail app.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        assertEquals("feedback@app.example", email.getData().getSchemeSpecificPart());

        // Resuming the started activity is expected to reset the badge. The test polls the local
        // count and then checks that the back end's badge_count is 0 as well.
        final PreferenceUtil prefs = PatientTestSupport.signIn(patient);
        waitUntil("the badge reset", () -> prefs.getBadgeCount() == 0);
        assertEquals(0, TestBackend.call("GET", path, PatientTestSupport.as(patient), "")
                .getAsJsonObject().get("badge_count").getAsInt());

        // signed out: no patient id, so no reset is asked for
        prefs.setPatientId(0);
        prefs.setBadgeCount(-1);
        // The log is cleared first, so only messages from this launch are matched.
        ShadowLog.clear();
        PatientTestSupport.launch(PatientMainActivity.class, new Intent());
        assertTrue(ShadowLog.getLogsForTag(PatientMainActivity.TAG).stream()
                .anyMatch(item -> item.msg.startsWith("Can't update patient badge count")));
    }
}
