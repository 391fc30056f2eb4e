/*
 * Runs the patient refills screen under Robolectric against TestBackend. Each test creates a
 * patient and prescriptions through PatientTestSupport, starts PatientMainActivity, and waits for
 * the refill fragment's scroll view to become visible, which marks the medications as loaded. It
 * then checks the counts, the submenus, the scripts drawer, a prescription's detail pages and the
 * error states. The helpers find the refill fragment by tag, open the first row of a list, and
 * replay a web view's last load as a real HTTP request so its status can be asserted. Two tests
 * install a NetworkClient that answers getAllMedicationsAsPatient with a timeout or a null list,
 * so the back end never has to fail.
 */
package com.dravitor.android.ui.patient;

import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravitor.android.R;
import com.dravitor.android.network.NetworkClient;
import com.dravitor.android.network.models.Drug;
import com.dravitor.android.network.models.Result;
import com.dravitor.android.testing.PatientTestSupport;
import com.dravitor.android.testing.SignInSupport;
import com.dravitor.android.testing.TestBackend;
import com.dravitor.android.ui.patient.message.PatientComposeMessageFragment;
import com.dravitor.android.ui.patient.refills.PatientRefillFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import static com.dravitor.android.testing.PatientTestSupport.shown;
import static com.dravitor.android.testing.SignInSupport.row;
import static com.dravitor.android.testing.SignInSupport.text;
import static com.dravitor.android.testing.SignInSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The refills screen, its drawer and a prescription's pages, as a patient runs them against the
 * back-end stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PatientRefillsTest {

    /**
     * Unwraps the started activity from what PatientTestSupport.start returns, so each test gets
     * the activity already signed in as that patient.
     */
    private static PatientMainActivity start(JsonObject patient) {
        return PatientTestSupport.start(patient).get();
    }

    /**
     * Looks the refill fragment up by its tag. The result is null if no fragment holds the tag,
     * and the cast throws if a fragment of another type holds it.
     */
    private static PatientRefillFragment refills(PatientMainActivity activity) {
        return (PatientRefillFragment) activity.findFragment(PatientRefillFragment.TAG);
    }

    /**
     * Shorthand for clicking a child of root by id through SignInSupport.click.
     */
    private static void click(View root, int id) {
        SignInSupport.click(root.findViewById(id));
    }

    /** Waits for the refills and opens the first row of one of its lists. */
    private static View open(PatientMainActivity activity, int list) throws Exception {
        // Held in a final local so the polling lambda below can read it.
        final View view = refills(activity).getView();
        waitUntil("the refills", () -> view.findViewById(R.id.refill_scrollview_patient).getVisibility() == View.VISIBLE);
        // Only row 0 is opened, so each caller arranges its data so the wanted prescription is
        // first in the chosen list. The click lands on the row's prescription_item view, and the
        // detail fragment that replaces the refills is returned.
        SignInSupport.click(row((ListView) view.findViewById(list), 0).findViewById(R.id.prescription_item));
        return shown(activity).getView();
    }

    /** The page a web view loads, fetched as it asks for it: the status the stand-in answers. */
    static int loadedPage(PatientMainActivity activity, String route) throws Exception {
        WebView webView = (WebView) shown(activity).getView().findViewById(R.id.patient_web_view);
        // Robolectric's shadow records the URL and extra headers of the web view's last loadUrl,
        // so the page can be fetched again outside the web view.
        String url = shadowOf(webView).getLastLoadedUrl();
        // Pins the page to the back end's address plus the route and ".html". For example, the
        // route "/api/prescriptions/7/fax" must load TestBackend.url() +
        // "/api/prescriptions/7/fax.html".
        assertEquals(TestBackend.url() + route + ".html", url);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Copies every header the web view was given onto the request, so the fetch carries the
        // same headers the page load would.
        for (Map.Entry<String, String> header : shadowOf(webView).getLastAdditionalHttpHeaders().entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        // HttpURLConnection returns error statuses here rather than throwing, so a refused page
        // shows up as a non-200 value in the caller's assertion.
        return connection.getResponseCode();
    }

    @Test
    public void refillsGroupTheMedicationsWithTheirCountsOpenAndRefresh() throws Exception {
        // Three scripts are written: two with a pharmacy and one (Lisinopril) with none. Then a
        // refill of Metformin is requested as the patient, which gives one script in each of the
        // waiting-for-pharmacy and submitted groups.
        JsonObject patient = PatientTestSupport.newPatient("refills.groups@example.com");
        PatientTestSupport.writeScript(patient, "Amoxicillin", PatientTestSupport.MAIN_STREET_PHARMACY);
        PatientTestSupport.writeScript(patient, "Lisinopril", null);
        JsonObject refilled = PatientTestSupport.writeScript(patient, "Metformin", PatientTestSupport.MAIN_STREET_PHARMACY);
        TestBackend.call("POST", "/api/prescribed_medications/" + refilled.get("id").getAsInt() + "/refills",
                PatientTestSupport.as(patient), "");

        PatientMainActivity activity = start(patient);
        final View view = refills(activity).getView();
        waitUntil("the refills", () -> view.findViewById(R.id.refill_scrollview_patient).getVisibility() == View.VISIBLE);

        // a requested refill counts as submitted and as current
        assertEquals("1", text(view, R.id.submitted_to_doctor));
        // The script without a pharmacy is the one waiting on a pharmacy choice, as its list below
        // confirms.
        assertEquals("1", text(view, R.id.approve_pharmacy_patient));
        // Current holds the two scripts that have a pharmacy, Amoxicillin and the refilled
        // Metformin.
        assertEquals("2", text(view, R.id.current));
        // Every run of whitespace, line breaks included, is collapsed to one space and the ends
        // are trimmed, so the layout's spacing of the name parts cannot break the comparison.
        assertEquals("Pat Lee", text(view, R.id.patient_name).replaceAll("\\s+", " ").trim());

        click(view, R.id.approve_pharmacy_button);
        assertEquals(View.VISIBLE, view.findViewById(R.id.approve_pharmacy_submenu).getVisibility());
        ListView waiting = (ListView) view.findViewById(R.id.approve_pharmacy_listview);
        assertEquals("Lisinopril", ((Drug) waiting.getAdapter().getItem(0)).getName());
        // Opening the current group closes the pharmacy submenu, so only one submenu is open at a
        // time.
        click(view, R.id.current_button);
        assertEquals(View.GONE, view.findViewById(R.id.approve_pharmacy_submenu).getVisibility());
        // Tapping an open submenu collapses it and brings its button back.
        click(view, R.id.current_submenu);
        assertEquals(View.GONE, view.findViewById(R.id.current_submenu).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.current_button).getVisibility());

        // A script written after the first load appears only after onRefresh refetches. Current
        // then goes from 2 to 3 while submitted stays at 1.
        PatientTestSupport.writeScript(patient, "Atorvastatin", PatientTestSupport.MAIN_STREET_PHARMACY);
        refills(activity).onRefresh();
        waitUntil("the refreshed count", () -> text(view, R.id.current).equals("3"));
        assertEquals("1", text(view, R.id.submitted_to_doctor));
    }

    @Test
    public void theScriptsDrawerListsTheCurrentPrescriptions() throws Exception {
        JsonObject patient = PatientTestSupport.newPatient("refills.drawer@example.com");
        PatientTestSupport.writeScript(patient, "Amoxicillin", PatientTestSupport.MAIN_STREET_PHARMACY);
        PatientMainActivity activity = start(patient);
        final ListView list = (ListView) activity.findViewById(R.id.scripts_menu_list_view);
        // The drawer's list becomes visible once its prescriptions have loaded, so the row checks
        // below have data.
        waitUntil("the drawer's list", () -> list.getVisibility() == View.VISIBLE);

        // The scripts label lives in the activity's layout rather than the fragment's, so it is
        // found from the window's decor view.
        click(activity.getWindow().getDecorView(), R.id.mainActivity_scripts_text);
        DrawerLayout drawers = (DrawerLayout) activity.findViewById(R.id.patient_drawer);
        // Fifty steps of 20 ms advance one second of main-looper time. Calling computeScroll by
        // hand each step lets the drawer's slide run to its end.
        for (int frame = 0; frame < 50; frame++) {
            // the drawer slides as it is drawn; nothing draws here
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawers.computeScroll();
        }
        // The scripts drawer is the one on the END edge.
        assertTrue(drawers.isDrawerOpen(Gravity.END));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Amoxicillin", text(row(list, 0), R.id.drug_name));
    }

    @Test
    public void aPrescriptionShowsItsDetailsOpensItsPageWritesToItsDoctorAndAsksForARefill() throws Exception {
        JsonObject patient = PatientTestSupport.newPatient("refills.details@example.com");
        // The id from the written script is used later to build the expected fax page route.
        int id = PatientTestSupport.writeScript(patient, "Amoxicillin", PatientTestSupport.MAIN_STREET_PHARMACY).get("id").getAsInt();
        PatientMainActivity activity = start(patient);
        final View details = open(activity, R.id.currentrx_listView);

        // The pharmacy name arrives after the rest of the details, so it is polled for. Once it
        // shows, the other fields are checked directly.
        waitUntil("the pharmacy", () -> text(details, R.id.pharmacy_name).equals("Main Street Pharmacy"));
        // The drug name is shown in the activity's title bar, not in the details view.
        assertEquals("Amoxicillin", text(activity.getWindow().getDecorView(), R.id.mainActivity_drugname_text));
        assertEquals("500 mg", text(details, R.id.information_dosage));
        assertEquals("by mouth", text(details, R.id.information_route));
        assertEquals("twice a day", text(details, R.id.information_frequency));
        assertEquals("with food", text(details, R.id.information_notes));
        // The pharmacy picker stays hidden because this script was written with a pharmacy.
        assertEquals(View.GONE, details.findViewById(R.id.select_pharmacy_view).getVisibility());

        click(details, R.id.information_view_prescription);
        // The prescription page must load from the back end's fax route for this script's id and
        // answer 200 with the web view's headers.
        assertEquals(200, loadedPage(activity, "/api/prescriptions/" + id + "/fax"));
        activity.onBackPressed();
        click(shown(activity).getView(), R.id.message_doctor_button);
        // Each back press returns to the details, so the next button is looked up on whatever
        // fragment is shown again.
        assertTrue(shown(activity) instanceof PatientComposeMessageFragment);
        activity.onBackPressed();

        click(shown(activity).getView(), R.id.prescription_refill_button);
        // The refill request is sent asynchronously; the app returns to the refills screen once it
        // is answered.
        waitUntil("the refill request", () -> shown(activity) instanceof PatientRefillFragment);
        assertEquals("Your refill was requested.", ShadowToast.getTextOfLatestToast());
        final View view = refills(activity).getView();
        // The refills reload on return, so the submitted count is polled until it reaches 1.
        waitUntil("the submitted refill", () -> text(view, R.id.submitted_to_doctor).equals("1"));
    }

    @Test
    public void theRefillHistoryRowsOpenTheirPrescriptionPages() throws Exception {
        JsonObject patient = PatientTestSupport.newPatient("refills.history@example.com");
        int id = PatientTestSupport.writeScript(patient, "Amoxicillin", PatientTestSupport.MAIN_STREET_PHARMACY).get("id").getAsInt();
        // The refill is requested before the app starts, so the script opens from the submitted
        // list. Its returned id names the fax page of the refill itself.
        JsonObject refill = TestBackend.call("POST", "/api/prescribed_medications/" + id + "/refills",
                PatientTestSupport.as(patient), "").getAsJsonObject();
        PatientMainActivity activity = start(patient);
        View details = open(activity, R.id.submitted_to_doctor_listview);

        final ListView history = (ListView) details.findViewById(R.id.information_refill_history);
        // The history adapter is set only after its request returns; a null adapter means it is
        // still loading.
        waitUntil("the refill history", () -> history.getAdapter() != null);
        assertEquals(View.VISIBLE, details.findViewById(R.id.information_refill_history_layout).getVisibility());
        // Two rows are expected: the original fill first, then the requested refill.
        assertEquals(2, history.getAdapter().getCount());
        assertEquals("Original prescription filled", text(row(history, 0), R.id.refillhistory_change));
        View requested = row(history, 1);
        assertEquals("Requested", text(requested, R.id.refillhistory_change));
        SignInSupport.click(requested);
        // A history row opens the page of its own entry, so the route uses the refill's id, not
        // the script's.
        assertEquals(200, loadedPage(activity, "/api/prescriptions/" + refill.get("id").getAsInt() + "/fax"));
    }

    @Test
    public void theRefillsAndTheDrawerTellNoPrescriptionsErrorsAndTimeouts() throws Exception {
        JsonObject patient = PatientTestSupport.newPatient("refills.errors@example.com");
        // With no scripts, both the drawer and the refills report an empty state rather than an
        // error.
        PatientMainActivity activity = start(patient);
        final TextView drawerText = (TextView) activity.findViewById(R.id.scripts_menu_text_view);
        waitUntil("no prescriptions", () -> drawerText.getText().toString().equals("No prescriptions were found."));
        View view = refills(activity).getView();
        waitUntil("the empty refills", () -> view.findViewById(R.id.refill_scrollview_patient).getVisibility() == View.VISIBLE);
        // An empty answer still shows the refills scroll view, with a zero count.
        assertEquals("0", text(view, R.id.current));

        // a session the back end refuses
        patient.addProperty("authentication_token", "expired");
        // Restarting with the changed token makes every load fail with a refusal. Both the refills
        // error text and the drawer's error message must appear.
        activity = start(patient);
        final View refused = refills(activity).getView();
        waitUntil("the refills error", () -> refused.findViewById(R.id.refill_errorText_patient).getVisibility() == View.VISIBLE);
        final TextView drawerError = (TextView) activity.findViewById(R.id.scripts_menu_text_view);
        waitUntil("the drawer's error", () -> drawerError.getText().toString().equals("An error occurred trying to get prescriptions."));

        // Only getAllMedicationsAsPatient is overridden; every other call keeps NetworkClient's
        // own behaviour. Both the drawer and the refills are expected to report the timeout, so
        // both go through this call.
        PatientTestSupport.useNetworkClient(new NetworkClient() {
            @Override
            public Result<List<Drug>> getAllMedicationsAsPatient() {
                return PatientTestSupport.timedOut();
            }
        });
        // The patient is signed in again through PatientTestSupport before this start.
        PatientTestSupport.signIn(patient).setBadgeCount(0);
        activity = start(patient);
        final View timedOut = refills(activity).getView();
        final TextView drawerTimeout = (TextView) activity.findViewById(R.id.scripts_menu_text_view);
        waitUntil("the timeout", () -> drawerTimeout.getText().toString().equals("Timed out while trying to get prescriptions."));
        assertEquals(View.VISIBLE, timedOut.findViewById(R.id.refill_errorText_patient).getVisibility());
        // On a timeout the progress bar is hidden and the error text is shown, so the screen does
        // not stay loading.
        assertEquals(View.GONE, timedOut.findViewById(R.id.refill_progressBar_patient).getVisibility());
    }

    @Test
    public void anEmptyAnswerShowsNoPrescriptionsAndEndsTheRefresh() throws Exception {
        PatientTestSupport.useNetworkClient(new NetworkClient() {
            @Override
            public Result<List<Drug>> getAllMedicationsAsPatient() {
                // Casting null to List<Drug> picks the Result constructor that takes the list,
                // giving a result with a null body.
                return new Result<List<Drug>>((List<Drug>) null);
            }
        });
        final PatientRefillFragment refills = refills(start(PatientTestSupport.newPatient("refills.empty@example.com")));
        // A null list is shown like an empty one: the scroll view appears with nothing in it.
        waitUntil("the empty refills", () -> refills.mScrollView.getVisibility() == View.VISIBLE);
        refills.onRefresh();
        // The refresh must end on a null answer too; otherwise the swipe spinner would keep
        // running.
        waitUntil("the refresh's end", () -> !refills.mSwipeRefreshLayout.isRefreshing());
        assertEquals(View.VISIBLE, refills.mScrollView.getVisibility());
        // The current count reads "0" after the refresh.
        assertEquals("0", text(refills.getView(), R.id.current));
    }
}
