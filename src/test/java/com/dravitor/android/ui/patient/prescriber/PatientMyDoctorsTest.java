/*
 * Covers the patient's doctors screens under Robolectric against TestBackend. Prescribers are
 * signed up and linked as accepted or pending, the patient starts on PatientMainActivity, and the
 * doctors list is read through its ExpandableListAdapter. The helpers read group counts and
 * first-child names, and remove a doctor by long-pressing the row and confirming the dialog. Each
 * removal or request is checked both on screen and through TestBackend calls made as the patient.
 */
package com.dravitor.android.ui.patient.prescriber;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;

import com.dravitor.android.R;
import com.dravitor.android.testing.PatientSocialTestSupport.Account;
import com.dravitor.android.ui.patient.PatientMainActivity;
import com.dravitor.android.ui.patient.pharmacy.PatientDefaultPharmacySelectionActivity;
import com.dravitor.android.utils.PreferenceUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import roboguice.RoboGuice;

import static com.dravitor.android.testing.PatientSocialTestSupport.count;
import static com.dravitor.android.testing.PatientSocialTestSupport.link;
import static com.dravitor.android.testing.PatientSocialTestSupport.signUpPatient;
import static com.dravitor.android.testing.PatientSocialTestSupport.signUpPrescriber;
import static com.dravitor.android.testing.PatientTestSupport.signInFromLogin;
import static com.dravitor.android.testing.PatientTestSupport.start;
import static com.dravitor.android.testing.SignInSupport.click;
import static com.dravitor.android.testing.SignInSupport.idle;
import static com.dravitor.android.testing.SignInSupport.shown;
import static com.dravitor.android.testing.SignInSupport.text;
import static com.dravitor.android.testing.SignInSupport.waitUntil;
import static com.dravitor.android.testing.TestBackend.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My doctors: accepted and pending doctors, removing one of each, and asking a doctor found by
 * name to take the patient on (or skipping that in the first-time setup), against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PatientMyDoctorsTest {

    @Test
    public void patientRemovesAPendingAndAnAcceptedDoctorThenAsksAnother() throws Exception {
        Account patient = signUpPatient("DocsJobPatient");
        // The second argument sets whether the link is accepted, so one doctor lands in the
        // current group and one in the pending group.
        link(patient, signUpPrescriber("Docsjobaccepted"), true);
        link(patient, signUpPrescriber("Docsjobpending"), false);
        // This doctor is signed up but not linked, so it can only be found by search.
        signUpPrescriber("Docsjobfound");
        PatientMainActivity activity = start(patient.json).get();

        click(activity.findViewById(R.id.my_doctor_button));
        final PatientMyPrescriberFragment doctors = shown(activity, PatientMyPrescriberFragment.TAG);
        // Pending doctors are listed as group 0 and current doctors as group 1.
        waitUntil("both groups are listed", () -> groups(doctors) == 2);
        ExpandableListAdapter list = doctors.mDoctorsExpandableListView.getExpandableListAdapter();
        assertEquals(activity.getString(R.string.pending_doctors), list.getGroup(0));
        assertEquals("Doc Docsjobpending", doctorName(doctors, 0));
        assertEquals(activity.getString(R.string.current_doctors), list.getGroup(1));
        assertEquals("Doc Docsjobaccepted", doctorName(doctors, 1));

        // Group 0 is the pending group, so this removes the pending request first.
        removeFirstDoctor(doctors, 0);
        waitUntil("the pending doctor is gone", () -> groups(doctors) == 1);
        // With the pending group gone, the current doctors move up to group 0.
        assertEquals(activity.getString(R.string.current_doctors), doctors.mDoctorsExpandableListView.getExpandableListAdapter().getGroup(0));
        assertEquals(0, ((JsonObject) call("GET", "/api/doctor_requests?pending=true", patient.as, null)).getAsJsonArray("doctor_requests").size());
        // Removes the accepted doctor, now the first doctor of group 0.
        removeFirstDoctor(doctors, 0);
        waitUntil("no doctors is told", () -> doctors.mNoDoctorsErrorText.getVisibility() == View.VISIBLE);
        assertEquals(0, ((JsonArray) call("GET", "/api/doctors", patient.as, null)).size());

        click(activity.findViewById(R.id.my_doctor_add_doctor_button));
        final PrescriberSelectionFragment selection = shown(activity, PrescriberSelectionFragment.TAG);
        // The skip button is offered only in first-time setup, not when a doctor is added later.
        assertEquals(View.GONE, selection.mSkipButton.getVisibility());
        // The lower-case query still finds the doctor whose name was signed up with a capital, so
        // the search ignores case.
        selection.mSearchBar.setText("docsjobfound");
        click(activity.findViewById(R.id.go_button));
        waitUntil("the doctor is found", () -> count(selection.mListView.getAdapter()) == 1);
        View card = selection.mListView.getAdapter().getView(0, null, selection.mListView);
        assertEquals("Doc Docsjobfound", text(card, R.id.doctor_selection_name));
        click(card.findViewById(R.id.set_as_doctor_button));

        // Asking a doctor returns to my doctors, where the request shows as the only, pending
        // group.
        final PatientMyPrescriberFragment again = shown(activity, PatientMyPrescriberFragment.TAG);
        waitUntil("the asked doctor is pending", () -> groups(again) == 1);
        assertEquals(activity.getString(R.string.pending_doctors), again.mDoctorsExpandableListView.getExpandableListAdapter().getGroup(0));
        assertEquals("Doc Docsjobfound", doctorName(again, 0));
    }

    @Test
    public void aNewPatientsFirstSignInSkipsTheDoctorAndGoesOnToThePharmacy() throws Exception {
        signUpPatient("DocsSkipPatient");
        // Signing in from the login screen for the first time lands on the doctor selection, as
        // part of first-time setup.
        PatientMainActivity activity = signInFromLogin("docsskippatient@patients.social.test");
        PrescriberSelectionFragment selection = shown(activity, PrescriberSelectionFragment.TAG);
        assertEquals(View.VISIBLE, selection.mSkipButton.getVisibility());

        click(selection.mSkipButton);
        // Skipping starts the pharmacy selection activity rather than replacing a fragment, so the
        // started intent is inspected.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PatientDefaultPharmacySelectionActivity.class.getName(), next.getComponent().getClassName());
        // The default of false means a missing extra fails the check, so the first-time flag must
        // be passed on.
        assertTrue(next.getBooleanExtra(PatientMainActivity.FIRST_TIME_SETUP_KEY, false));
    }

    @Test
    public void tellsOfNoDoctorByThatNameAndOfALoadError() throws Exception {
        PatientMainActivity activity = start(signUpPatient("DocsErrorPatient").json).get();
        click(activity.findViewById(R.id.my_doctor_button));
        final PatientMyPrescriberFragment doctors = shown(activity, PatientMyPrescriberFragment.TAG);
        waitUntil("no doctors is told", () -> doctors.mNoDoctorsErrorText.getVisibility() == View.VISIBLE);

        click(activity.findViewById(R.id.my_doctor_add_doctor_button));
        final PrescriberSelectionFragment selection = shown(activity, PrescriberSelectionFragment.TAG);
        selection.mSearchBar.setText("Nobody Byname");
        click(activity.findViewById(R.id.go_button));
        // A search with no match shows its own message rather than an empty list.
        waitUntil("no doctor by that name is told", () -> selection.mNoDoctorByNameFound.getVisibility() == View.VISIBLE);

        // Replacing the stored token makes the next search and the next list load fail.
        RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(PreferenceUtil.class).setAuthToken("expired");
        click(activity.findViewById(R.id.go_button));
        waitUntil("the search error is told", () -> selection.mErrorText.getVisibility() == View.VISIBLE);
        click(activity.findViewById(R.id.my_doctor_button));
        final PatientMyPrescriberFragment reloaded = shown(activity, PatientMyPrescriberFragment.TAG);
        waitUntil("the load error is told", () -> reloaded.mErrorText.getVisibility() == View.VISIBLE);
        // On a failed load, the no-doctors text stays hidden so the two states are never shown
        // together.
        assertEquals(View.GONE, reloaded.mNoDoctorsErrorText.getVisibility());
    }

    private static int groups(PatientMyPrescriberFragment doctors) {
        ExpandableListAdapter list = doctors.mDoctorsExpandableListView.getExpandableListAdapter();
        // Returns -1 while the list is hidden or has no adapter, so a wait for 1 or 2 groups
        // cannot pass before data is shown.
        return doctors.mDoctorsExpandableListView.getVisibility() == View.VISIBLE && list != null ? list.getGroupCount() : -1;
    }

    private static View doctorRow(PatientMyPrescriberFragment doctors, int group) {
        // Builds a fresh view for child 0 of the group, with no view to reuse.
        return doctors.mDoctorsExpandableListView.getExpandableListAdapter()
                .getChildView(group, 0, false, null, doctors.mDoctorsExpandableListView);
    }

    private static String doctorName(PatientMyPrescriberFragment doctors, int group) {
        return text(doctorRow(doctors, group), R.id.doctor_item_name);
    }

    /** Long-presses the group's first doctor and says yes. */
    private static void removeFirstDoctor(PatientMyPrescriberFragment doctors, int group) {
        // performLongClick is true only if a long-click listener handled the press, so a row
        // without one fails here.
        assertTrue(doctorRow(doctors, group).findViewById(R.id.doctor_item_layout).performLongClick());
        // Lets the confirmation dialog show before it is fetched as the latest dialog.
        idle();
        // Confirming starts the removal, which callers then wait for.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
    }
}
