/*
 * Walks a patient through choosing pharmacies on PatientDefaultPharmacySelectionActivity. The
 * cases are a prescription written without a pharmacy, the default pharmacy after choosing a
 * doctor on first sign-in, the profile's change button, and places suggested in the address box.
 * Address lookups go through PatientTestSupport.ShadowTownGeocoder, configured on the class. The
 * helpers chain the screens: each step polls for the next started activity, launches it, waits for
 * the asynchronously loaded list, and reads or taps rows through SignInSupport.
 */
package com.dravitor.android.ui.patient;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dravitor.android.R;
import com.dravitor.android.testing.PatientTestSupport;
import com.dravitor.android.testing.TestBackend;
import com.dravitor.android.ui.patient.pharmacy.PatientDefaultPharmacySelectionActivity;
import com.dravitor.android.ui.patient.refills.PatientRefillFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.dravitor.android.testing.PatientTestSupport.shown;
import static com.dravitor.android.testing.SignInSupport.click;
import static com.dravitor.android.testing.SignInSupport.row;
import static com.dravitor.android.testing.SignInSupport.text;
import static com.dravitor.android.testing.SignInSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Choosing pharmacies: for a prescription that waits for one, and the default pharmacy in the
 * first-time flow and from the profile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PatientTestSupport.ShadowTownGeocoder.class)
public class PatientPharmacyTest {

    /** The activity the given one starts next, launched. */
    private static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> type) throws Exception {
        final android.app.Activity activity = from;
        // peek only looks, so the intent stays queued for getNextStartedActivity. That call takes
        // it so its class can be asserted before launching.
        waitUntil("the next screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return PatientTestSupport.launch(type, intent).get();
    }

    /** The pharmacies listed on the selection screen once loaded. */
    private static ListView pharmacies(PatientDefaultPharmacySelectionActivity activity) throws Exception {
        // The list sits in the fragment shown on the selection screen. A non-null adapter marks
        // the load as done.
        final ListView list = (ListView) shown(activity).getView().findViewById(R.id.map_list);
        waitUntil("the pharmacies", () -> list.getAdapter() != null);
        return list;
    }

    private static String name(ListView list, int row) {
        // Reads the name text of the row at the given position.
        return text(row(list, row), R.id.patient_pinDialog_nameTextView);
    }

    /** Searches the text as the search key does, and sets the first pharmacy found. */
    private static void search(PatientDefaultPharmacySelectionActivity activity, String text, String expected) throws Exception {
        final ListView list = pharmacies(activity);
        // The adapter from before the search is kept because a finished search installs a new one,
        // and comparing identity detects that.
        final ListAdapter before = list.getAdapter();
        TextView box = (TextView) shown(activity).getView().findViewById(R.id.map_editText);
        box.setText(text);
        // IME_ACTION_SEARCH is the action the keyboard's search key sends, so the screen handles
        // it as a typed search.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil("the pharmacies found", () -> list.getAdapter() != before);
        assertEquals(expected, name(list, 0));
        // Tapping the first row's send button chooses that pharmacy.
        click(row(list, 0).findViewById(R.id.patient_pharmacyMapDialog_sendButton));
    }

    @Test
    public void aPrescriptionWaitingForAPharmacyGetsTheOneChosenNearThePatientOrByName() throws Exception {
        JsonObject patient = PatientTestSupport.newPatient("pharmacy.prescription@example.com");
        // A null pharmacy leaves the prescription waiting for the patient to choose one, which the
        // approve count of 1 shows.
        PatientTestSupport.writeScript(patient, "Lisinopril", null);
        PatientMainActivity main = PatientTestSupport.start(patient).get();
        final View refills = main.findFragment(PatientRefillFragment.TAG).getView();
        waitUntil("the refills", () -> text(refills, R.id.approve_pharmacy_patient).equals("1"));
        ListView waiting = (ListView) refills.findViewById(R.id.approve_pharmacy_listview);
        // Opening the waiting prescription shows its details with the pharmacy selector visible.
        click(row(waiting, 0).findViewById(R.id.prescription_item));
        View details = shown(main).getView();
        assertEquals(View.VISIBLE, details.findViewById(R.id.select_pharmacy_view).getVisibility());
        click(details.findViewById(R.id.select_pharmacy));

        PatientDefaultPharmacySelectionActivity selection = next(main, PatientDefaultPharmacySelectionActivity.class);
        ListView near = pharmacies(selection);
        // Without a search, five nearby pharmacies are listed, with the expected one in row 0.
        assertEquals(5, near.getAdapter().getCount());
        assertEquals("Capitol Drugs", name(near, 0));
        search(selection, "Lakeside", "Lakeside Pharmacy");

        // Choosing returns to the main screen, where the prescription has moved from the waiting
        // count to the current count.
        main = next(selection, PatientMainActivity.class);
        final View moved = main.findFragment(PatientRefillFragment.TAG).getView();
        waitUntil("the moved prescription", () -> text(moved, R.id.current).equals("1"));
        assertEquals("0", text(moved, R.id.approve_pharmacy_patient));
        ListView current = (ListView) moved.findViewById(R.id.currentrx_listView);
        click(row(current, 0).findViewById(R.id.prescription_item));
        final View chosen = shown(main).getView();
        // The current prescription's details must name the pharmacy picked by the search.
        waitUntil("its pharmacy", () -> text(chosen, R.id.pharmacy_name).equals("Lakeside Pharmacy"));
    }

    @Test
    public void theDefaultPharmacyIsChosenAfterTheDoctorAtFirstAndChangedFromTheProfile() throws Exception {
        JsonObject patient = PatientTestSupport.newPatient("pharmacy.default@example.com");
        // A first sign-in lands on the doctor search, which is shown inside the main screen.
        PatientMainActivity main = PatientTestSupport.signInFromLogin("pharmacy.default@example.com");
        View doctors = shown(main).getView();
        ((EditText) doctors.findViewById(R.id.doctor_editText)).setText("Prescott");
        click(doctors.findViewById(R.id.go_button));
        final ListView found = (ListView) doctors.findViewById(R.id.doctor_selection_list);
        waitUntil("the doctors found", () -> found.getAdapter() != null);
        // Setting the first doctor found sends the patient on to the default pharmacy selection.
        click(row(found, 0).findViewById(R.id.set_as_doctor_button));

        PatientDefaultPharmacySelectionActivity selection = next(main, PatientDefaultPharmacySelectionActivity.class);
        ListView near = pharmacies(selection);
        // The first nearby pharmacy becomes the default. The back end then reports
        // default_pharmacy_id 2 and one pending doctor request.
        click(row(near, 0).findViewById(R.id.patient_pharmacyMapDialog_sendButton));
        main = next(selection, PatientMainActivity.class);
        assertEquals(2, TestBackend.call("GET", "/api/patients/" + patient.get("id").getAsInt(),
                PatientTestSupport.as(patient), "").getAsJsonObject().get("default_pharmacy_id").getAsInt());
        assertEquals(1, TestBackend.call("GET", "/api/doctor_requests?pending=true", PatientTestSupport.as(patient), "")
                .getAsJsonObject().getAsJsonArray("doctor_requests").size());
        assertNotNull(main.findFragment(PatientRefillFragment.TAG));

        // signing in again goes straight to the refills
        main = PatientTestSupport.signInFromLogin("pharmacy.default@example.com");
        // With a default pharmacy stored, a second sign-in shows the refills and starts no other
        // screen.
        assertNotNull(main.findFragment(PatientRefillFragment.TAG));
        assertNull(shadowOf(main).getNextStartedActivity());
        click(main.findViewById(R.id.my_profile_button));
        final View profile = shown(main).getView();
        // The profile first shows the default chosen earlier. Its change button reopens the
        // selection, where a search replaces that default.
        waitUntil("the profile", () -> text(profile, R.id.patient_profile_pharmacy_name).equals("Capitol Drugs"));
        click(profile.findViewById(R.id.patient_profile_change_button));
        selection = next(main, PatientDefaultPharmacySelectionActivity.class);
        search(selection, "Lakeside", "Lakeside Pharmacy");
        main = next(selection, PatientMainActivity.class);
        final View changed = shown(main).getView();
        waitUntil("the new pharmacy", () -> text(changed, R.id.patient_profile_pharmacy_name).equals("Lakeside Pharmacy"));
    }

    @Test
    public void theAddressBoxSuggestsPlacesWhosePharmaciesItLists() throws Exception {
        JsonObject patient = PatientTestSupport.newPatient("pharmacy.address@example.com");
        // Sign-in stores the session the selection screen needs when it is launched directly with
        // the patient JSON in PATIENT_ITEM_KEY.
        PatientTestSupport.signIn(patient);
        PatientDefaultPharmacySelectionActivity selection = PatientTestSupport.launch(PatientDefaultPharmacySelectionActivity.class,
                new Intent().putExtra(PatientDefaultPharmacySelectionActivity.PATIENT_ITEM_KEY, patient.toString())).get();
        final ListView list = pharmacies(selection);
        AutoCompleteTextView box = (AutoCompleteTextView) shown(selection).getView().findViewById(R.id.map_editText);
        // The box is made the activity's current focus before its filter runs.
        shadowOf(selection).setCurrentFocus(box);
        final ListAdapter suggestions = box.getAdapter();
        ((Filterable) suggestions).getFilter().filter("Chicago");
        waitUntil("the places", () -> suggestions.getCount() > 0);
        View place = suggestions.getView(0, null, list);
        assertEquals("Chicago", text(place, R.id.address_item_name).trim());
        final ListAdapter before = list.getAdapter();
        // Tapping a place reloads the list with pharmacies there, which is detected by a new
        // adapter.
        click(place);
        waitUntil("the pharmacies there", () -> list.getAdapter() != before);
        assertEquals("Lakefront Drugs", name(list, 0));

        ((Filterable) suggestions).getFilter().filter("nowhere at all");
        // A query matching no place puts the pharmacy error string in the first row, and that row
        // has no click listener, so it cannot be chosen.
        waitUntil("no place", () -> text(suggestions.getView(0, null, list), R.id.address_item_name)
                .equals(selection.getString(R.string.pharmacy_error)));
        assertEquals(false, suggestions.getView(0, null, list).hasOnClickListeners());
    }
}
