/*
 * Tests the prescriber's refills tab against the test back end by acting on list rows and reading
 * each prescription's server state back over HTTP. openRefills sets the fields mDoctor, mActivity
 * and mRitasOriginal, which the tests and state() then use, so each test that needs them calls it
 * first. The last two tests build their own activity and break loading: one with an unusable auth
 * token, one with a NetworkClient whose history answer is empty.
 */
package com.dravitor.android.prescriberapp;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dravitor.android.R;
import com.dravitor.android.network.NetworkClient;
import com.dravitor.android.network.models.Doctor;
import com.dravitor.android.network.models.Drug;
import com.dravitor.android.network.models.Patient;
import com.dravitor.android.network.models.Prescription;
import com.dravitor.android.network.models.RefillHistory;
import com.dravitor.android.network.models.Result;
import com.dravitor.android.testing.PatientTestSupport;
import com.dravitor.android.ui.prescriber.PrescriberMainActivity;
import com.dravitor.android.ui.prescriber.refills.RefillFragment;
import com.dravitor.android.ui.prescriber.refills.RefillHistoryFragment;
import com.dravitor.android.ui.prescriber.script.ScriptFragment;
import com.dravitor.android.ui.prescriber.web.PrescriberWebViewFragment;
import com.dravitor.android.utils.PreferenceUtil;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;

import roboguice.RoboGuice;

import static com.dravitor.android.testing.PrescriberTestSupport.*;
import static com.dravitor.android.testing.SignInSupport.click;
import static com.dravitor.android.testing.SignInSupport.row;
import static com.dravitor.android.testing.SignInSupport.text;
import static com.dravitor.android.testing.SignInSupport.waitForToast;
import static com.dravitor.android.testing.SignInSupport.waitUntil;
import static com.dravitor.android.testing.TestBackend.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Refill requests on the refills screen: approve, deny, change in the script, and the history.
 */
@RunWith(RobolectricTestRunner.class)
public class RefillJobTest {
    /**
     * Set by openRefills; state() authenticates as this doctor, so it only works after openRefills
     * has run.
     */
    private Doctor mDoctor;
    private PrescriberMainActivity mActivity;
    /**
     * Kept so the history test can match the loaded page's URL against this prescription's id.
     */
    private Prescription mRitasOriginal;

    /**
     * Rita's and Rob's refill requests, listed. Rita's prescription was written with the birth
     * date the prescriber typed (03/10/1970), not her record's (03/09/1970).
     */
    private RefillFragment openRefills(String tag) throws Exception {
        mDoctor = signUp(tag);
        Patient rita = linkedPatient(mDoctor, "Rita", "Refill", 1);
        Patient rob = linkedPatient(mDoctor, "Rob", "Request", 2);
        mActivity = start(mDoctor);
        buy(mActivity, "20_prescriptions");
        // The written birth date, 1970-03-10, differs from Rita's record date, so the change test
        // can tell which one the script screen fills in.
        mRitasOriginal = prescribe(rita, "Lisinopril", 1, new SimpleDateFormat("yyyy-MM-dd").parse("1970-03-10"));
        requestRefill(rita, mRitasOriginal);
        // Rob's request gives the list a second row for the search below to filter out.
        requestRefill(rob, prescribe(rob, "Metformin", 2, null));
        click(mActivity.findViewById(R.id.menu_refillsTab));
        RefillFragment refills = (RefillFragment) mActivity.findFragment(RefillFragment.TAG);
        // Waiting for a count of 2 confirms that both requests reached the list before the search
        // runs.
        waitUntil(() -> refills.mListView.getAdapter() != null && refills.mListView.getAdapter().getCount() == 2);
        // "rit" matches only Rita, so every test starts with Rita's request as row 0.
        refills.mSearchBar.setText("rit");
        assertEquals(1, refills.mListView.getAdapter().getCount());
        return refills;
    }

    @Test
    public void requestsAreSearchedApprovedAndDenied() throws Exception {
        RefillFragment refills = openRefills("approver");
        ListView list = refills.mListView;
        // The row's Drug is held before approving, because its prescription id is still needed
        // after the row leaves the list.
        Drug rita = (Drug) list.getAdapter().getItem(0);
        assertEquals("Rita Refill", rita.getPatientName());
        click(row(list, 0).findViewById(R.id.refill_item_approve));
        // The test expects Rob's row to be the one left, although the search text was "rit".
        waitUntil(() -> list.getAdapter().getCount() == 1 && ((Drug) list.getAdapter().getItem(0)).getPatientName().equals("Rob Request"));
        assertEquals("approved", state(rita.getPrescriptionId()));

        Drug rob = (Drug) list.getAdapter().getItem(0);
        // Denying the last row empties the list, which is what makes the no-refill text appear.
        click(row(list, 0).findViewById(R.id.refill_item_deny));
        waitUntil(() -> refills.mNoRefillTextView.getVisibility() == View.VISIBLE);
        assertEquals("rejected", state(rob.getPrescriptionId()));
    }

    @Test
    public void aChangedRequestIsSentAsItsModificationWithTheBirthDate() throws Exception {
        RefillFragment refills = openRefills("changer");
        Drug rita = (Drug) refills.mListView.getAdapter().getItem(0);
        // Change opens the script screen filled from Rita's request.
        click(row(refills.mListView, 0).findViewById(R.id.refill_item_change));

        ScriptFragment script = script(mActivity);
        assertTrue(script.isVisible());
        assertEquals("Rita Refill", script.mPatientNameEditText.getText().toString());
        // The expected date is the written one, 03/10/1970, not her record's 03/09/1970.
        assertEquals("03/10/1970", script.mBirthDateEditText.getText().toString());
        assertEquals("Lisinopril", script.mDrugNameEditText.getText().toString());
        // Refills are edited to 2 so the script differs from the original before it is signed and
        // sent.
        script.mRefills.setText("2");
        drawSignature(mActivity, R.id.script_sign_button);
        keep(send(mActivity));

        JsonObject sent = sent(mDoctor, mActivity);
        // The new script names Rita's prescription as the one it modifies.
        assertEquals(String.valueOf(rita.getPrescriptionId()), sent.get("modified_prescription_id").getAsString());
        // Checked with startsWith, because the sent value may carry more after the date.
        assertTrue(sent.get("patient_date_of_birth").getAsString().startsWith("1970-03-10"));
        // Sending the change moves the original prescription to the "modified" state.
        assertEquals("modified", state(rita.getPrescriptionId()));
    }

    @Test
    public void historyRowsOpenThePrescriptionPage() throws Exception {
        RefillFragment refills = openRefills("historian");
        click(row(refills.mListView, 0).findViewById(R.id.refill_item_history));

        RefillHistoryFragment history = (RefillHistoryFragment) mActivity.findFragment(RefillHistoryFragment.TAG);
        waitUntil(() -> history.mListView.getAdapter() != null);
        assertEquals("Rita Refill", history.mPatientNameTextView.getText().toString());
        assertEquals("Lisinopril", history.mDrugNameTextView.getText().toString());
        ListAdapter timeline = history.mListView.getAdapter();
        // Rita's timeline has two entries; the top one carries the refill_filled label.
        assertEquals(2, timeline.getCount());
        assertEquals(mActivity.getString(R.string.refill_filled), text(row(history.mListView, 0), R.id.refillhistory_change));
        click(row(history.mListView, 0));

        PrescriberWebViewFragment page = page(mActivity);
        // Opened from the history, the page hides the send-another button.
        assertEquals(View.GONE, page.mSendAnotherButton.getVisibility());
        // The page loads the fax.html of Rita's original prescription, whose id was kept in
        // mRitasOriginal.
        assertTrue(shadowOf(page.mWebView).getLastLoadedUrl().endsWith("/api/prescriptions/" + mRitasOriginal.getId() + "/fax.html"));
    }

    @Test
    public void refillsThatCannotBeLoadedShowTheErrorText() throws Exception {
        PrescriberMainActivity activity = start(signUp("unloaded"));
        // The token is replaced after start, so the tab's load is made with a token the back end
        // refuses.
        RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(PreferenceUtil.class).setAuthToken("expired");
        click(activity.findViewById(R.id.menu_refillsTab));
        RefillFragment refills = (RefillFragment) activity.findFragment(RefillFragment.TAG);
        waitUntil(() -> refills.mErrorTextView.getVisibility() == View.VISIBLE);
        // The empty-list text stays hidden, so a failed load does not also read as having no
        // refills.
        assertEquals(View.GONE, refills.mNoRefillTextView.getVisibility());
    }

    @Test
    public void anEmptyHistoryAnswerClosesTheHistoryWithTheError() throws Exception {
        // Installed before start so the activity gets this client.
        PatientTestSupport.useNetworkClient(new NetworkClient() {
            @Override
            public Result<RefillHistory> getRefillHistory(String id) {
                // The cast picks the Result constructor that takes a value, giving a result that
                // holds no history.
                return new Result<RefillHistory>((RefillHistory) null);
            }
        });
        PrescriberMainActivity activity = start(signUp("noHistory"));
        // Opens the history directly; no refill list is needed to reach it.
        activity.loadRefillHistoryFragment("1", "Rita Refill");
        waitForToast(activity.getString(R.string.refill_error));
        // An empty answer both shows refill_error and removes the history fragment.
        waitUntil("the history closed", () -> activity.findFragment(RefillHistoryFragment.TAG) == null);
    }

    /**
     * GETs the prescription as mDoctor and returns its "state" field, which these tests expect to
     * read "approved", "rejected" or "modified".
     */
    private String state(Integer prescriptionId) throws Exception {
        return call("GET", "/api/prescriptions/" + prescriptionId, as(mDoctor), null).getAsJsonObject().get("state").getAsString();
    }
}
