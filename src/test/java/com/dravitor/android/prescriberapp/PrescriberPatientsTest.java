/*
 * Robolectric tests of the prescriber's patients screens against the test back end. They cover the
 * list that mixes pending requests with linked patients, its search, a patient's details with
 * active medications, the error paths, and a network client stubbed so that the requests call
 * answers with a null list. Rows are read by inflating them from the adapter, and the list state
 * is compared as strings, with "?" appended to a row whose request controls are visible. The wait
 * helpers poll until the list or the drug names match exactly, so each step after a tap waits for
 * the reload to settle.
 */
package com.dravitor.android.prescriberapp;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dravitor.android.R;
import com.dravitor.android.network.NetworkClient;
import com.dravitor.android.network.models.Doctor;
import com.dravitor.android.network.models.Patient;
import com.dravitor.android.network.models.Result;
import com.dravitor.android.testing.PatientTestSupport;
import com.dravitor.android.testing.SignInSupport;
import com.dravitor.android.ui.prescriber.PrescriberMainActivity;
import com.dravitor.android.ui.prescriber.patient.PatientInfoFragment;
import com.dravitor.android.ui.prescriber.patient.PatientsListFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.dravitor.android.testing.PatientTestSupport.as;
import static com.dravitor.android.testing.PrescriberTestSupport.buy;
import static com.dravitor.android.testing.PrescriberTestSupport.linkedPatient;
import static com.dravitor.android.testing.PrescriberTestSupport.patientAsking;
import static com.dravitor.android.testing.PrescriberTestSupport.prescribe;
import static com.dravitor.android.testing.PrescriberTestSupport.signUp;
import static com.dravitor.android.testing.PrescriberTestSupport.start;
import static com.dravitor.android.testing.SignInSupport.click;
import static com.dravitor.android.testing.SignInSupport.idle;
import static com.dravitor.android.testing.SignInSupport.text;
import static com.dravitor.android.testing.SignInSupport.waitForToast;
import static com.dravitor.android.testing.SignInSupport.waitUntil;
import static com.dravitor.android.testing.TestBackend.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Patients: the requests waiting for the prescriber and its patients, searched; a request accepted
 * or rejected; a patient's details with the active medications, discontinued one by one.
 */
@RunWith(RobolectricTestRunner.class)
public class PrescriberPatientsTest {

    @Test
    public void requestsAreAnsweredAndPatientsSearchedAndOpened() throws Exception {
        Doctor doctor = signUp("PatientsList");
        patientAsking(doctor, "Ann", "Archer");
        patientAsking(doctor, "Bob", "Baker");
        PrescriberMainActivity activity = start(doctor);

        click(activity.findViewById(R.id.menu_patientsTab));
        final PatientsListFragment list = (PatientsListFragment) activity.findFragment(PatientsListFragment.TAG);
        // Both requests are listed, Ann before Bob.
        waitForRows(list, "Ann Archer?", "Bob Baker?");
        // Accepting Ann turns her into a plain patient placed after the remaining request, so
        // requests come first; rejecting Bob removes his row.
        click(row(list, 0).findViewById(R.id.patients_item_accept));
        waitForRows(list, "Bob Baker?", "Ann Archer");
        click(row(list, 0).findViewById(R.id.patients_item_reject));
        waitForRows(list, "Ann Archer");

        // An unmatched search shows the no-patients-found text. "ARCH" still finds Archer, so
        // matching ignores case.
        list.mSearchBar.setText("zzz");
        waitUntil("no patients found", () -> list.mNoRefillTextView.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.no_patients_found), list.mNoRefillTextView.getText().toString());
        list.mSearchBar.setText("ARCH");
        waitForRows(list, "Ann Archer");

        click(row(list, 0));
        final PatientInfoFragment info = (PatientInfoFragment) activity.findFragment(PatientInfoFragment.TAG);
        waitUntil("patient details", () -> info.mListView.getVisibility() == View.VISIBLE);
        // Position 0 of the details list is the header carrying the patient's name.
        View header = info.mListView.getAdapter().getView(0, null, info.mListView);
        assertEquals("Ann Archer", text(header, R.id.patient_name));
        assertEquals(View.VISIBLE, header.findViewById(R.id.patient_meds_listText).getVisibility());
    }

    @Test
    public void activeMedicationsAreListedAndDiscontinued() throws Exception {
        Doctor doctor = signUp("PatientMeds");
        Patient carl = linkedPatient(doctor, "Carl", "Cole", null);
        PrescriberMainActivity activity = start(doctor);
        buy(activity, "20_prescriptions");
        prescribe(carl, "Amoxicillin 500 mg", null, null);
        prescribe(carl, "Lisinopril 10 mg", null, null);

        // Details are opened by patient id without the list; idle lets the fragment transaction
        // run before the fragment is looked up by tag.
        activity.loadPatientInfoFragment(String.valueOf(carl.getId()));
        idle();
        PatientInfoFragment info = (PatientInfoFragment) activity.findFragment(PatientInfoFragment.TAG);
        waitForDrugs(info, "Amoxicillin 500 mg", "Lisinopril 10 mg");
        // The header's meds label is hidden while drugs are listed and must show once both are
        // discontinued.
        assertEquals(View.GONE, noMedsLabel(info).getVisibility());

        // Rows are found by drug name, so the test does not depend on their order.
        click(drugRow(info, "Amoxicillin 500 mg").findViewById(R.id.patient_drug_discontinue));
        waitForDrugs(info, "Lisinopril 10 mg");
        click(drugRow(info, "Lisinopril 10 mg").findViewById(R.id.patient_drug_discontinue));
        waitForDrugs(info);
        assertEquals(View.VISIBLE, noMedsLabel(info).getVisibility());
    }

    @Test
    public void refusedAnswerAndUnknownPatientShowTheirErrors() throws Exception {
        Doctor doctor = signUp("PatientsErrors");
        JsonObject dora = patientAsking(doctor, "Dora", "Dale");
        PrescriberMainActivity activity = start(doctor);
        click(activity.findViewById(R.id.menu_patientsTab));
        PatientsListFragment list = (PatientsListFragment) activity.findFragment(PatientsListFragment.TAG);
        waitForRows(list, "Dora Dale?");

        // The patient withdraws the request while the prescriber looks at it.
        call("DELETE", "/api/doctor_requests/" + dora.get("request").getAsString(), as(dora), null);
        // Accepting a request that was already withdrawn must give the accept_patient_failed toast
        // and leave the progress bar hidden.
        click(row(list, 0).findViewById(R.id.patients_item_accept));
        waitForToast(activity.getString(R.string.accept_patient_failed));
        assertEquals(View.GONE, list.mProgressBar.getVisibility());

        // An id with no patient behind it gives the loading error toast, and the details fragment
        // is then removed.
        activity.loadPatientInfoFragment("999999");
        waitForToast(activity.getString(R.string.error_occurred_loading_patient_info));
        waitUntil("details closed", () -> activity.findFragment(PatientInfoFragment.TAG) == null);
        assertNull(activity.findFragment(PatientInfoFragment.TAG));
    }

    @Test
    public void patientsShowWhenTheRequestsAnswerIsEmpty() throws Exception {
        // The stub answers the requests call with a Result holding a null list and is installed
        // before the screen starts; the linked patient must still be listed.
        PatientTestSupport.useNetworkClient(new NetworkClient() {
            @Override
            public Result<List<Patient>> getRequestedPatients() {
                return new Result<List<Patient>>((List<Patient>) null);
            }
        });
        Doctor doctor = signUp("NoRequests");
        linkedPatient(doctor, "Eve", "Elm", null);
        PrescriberMainActivity activity = start(doctor);
        click(activity.findViewById(R.id.menu_patientsTab));
        waitForRows((PatientsListFragment) activity.findFragment(PatientsListFragment.TAG), "Eve Elm");
    }

    private static View row(PatientsListFragment list, int position) {
        // Delegates to SignInSupport.row for the list's row at that position.
        return SignInSupport.row(list.mListView, position);
    }

    /** Rows as shown, "?" marking a request with its accept and reject buttons. */
    private static List<String> rows(PatientsListFragment list) {
        // For example, a pending request from Bob reads "Bob Baker?", and a linked patient reads
        // "Ann Archer".
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.mListView.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = row(list, i);
            boolean request = row.findViewById(R.id.patients_item_request_layout).getVisibility() == View.VISIBLE;
            rows.add(text(row, R.id.patients_item_name) + (request ? "?" : ""));
        }
        return rows;
    }

    private static void waitForRows(PatientsListFragment list, String... expected) throws Exception {
        // Exact list equality, so order, extra rows and the "?" marks all count.
        waitUntil("rows " + Arrays.toString(expected), () -> list.mListView.getVisibility() == View.VISIBLE
                && rows(list).equals(Arrays.asList(expected)));
    }

    private static View noMedsLabel(PatientInfoFragment info) {
        // Inflates the header again, at position 0, to read the label's current visibility.
        return info.mListView.getAdapter().getView(0, null, info.mListView).findViewById(R.id.patient_meds_listText);
    }

    private static ListAdapter drugs(PatientInfoFragment info) {
        // The details adapter wraps the drug adapter together with the header; unwrapping gives
        // drug rows without the header offset. The cast throws if the list has no header wrapper
        // yet.
        return ((HeaderViewListAdapter) info.mListView.getAdapter()).getWrappedAdapter();
    }

    private static View drugRow(PatientInfoFragment info, String name) {
        ListAdapter drugs = drugs(info);
        // Throws AssertionError when no row carries that drug name.
        for (int i = 0; i < drugs.getCount(); i++) {
            View row = drugs.getView(i, null, info.mListView);
            if (name.equals(text(row, R.id.patient_drug_name))) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static void waitForDrugs(PatientInfoFragment info, String... expected) throws Exception {
        waitUntil("drugs " + Arrays.toString(expected), () -> {
            ListView view = info.mListView;
            // Before the load, the list may be hidden or not yet wrapped; returning false keeps
            // polling instead of failing the cast in drugs.
            if (view.getVisibility() != View.VISIBLE || !(view.getAdapter() instanceof HeaderViewListAdapter)) {
                return false;
            }
            List<String> names = new ArrayList<>();
            for (int i = 0; i < drugs(info).getCount(); i++) {
                names.add(text(drugs(info).getView(i, null, view), R.id.patient_drug_name));
            }
            // Ignores order, but the size must match, so with no names given it waits for an empty
            // drug list.
            return names.containsAll(Arrays.asList(expected)) && names.size() == expected.length;
        });
    }
}
