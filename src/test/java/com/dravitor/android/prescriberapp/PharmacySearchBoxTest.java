/*
 * Signs in as a prescriber and opens pharmacy selection for a patient in Springfield, then waits
 * for its first list. The search box's filter is run directly and its suggestion rows are read or
 * clicked. Place lookups go through the class-level PatientTestSupport geocoder shadow. One test
 * swaps in a geocoder that returns only a locality and coordinates.
 */
package com.dravitor.android.prescriberapp;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dravitor.android.R;
import com.dravitor.android.testing.PatientTestSupport;
import com.dravitor.android.ui.prescriber.PrescriberMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static com.dravitor.android.testing.PrescriberTestSupport.signIn;
import static com.dravitor.android.testing.PrescriberTestSupport.start;
import static com.dravitor.android.testing.SignInSupport.click;
import static com.dravitor.android.testing.SignInSupport.idle;
import static com.dravitor.android.testing.SignInSupport.row;
import static com.dravitor.android.testing.SignInSupport.text;
import static com.dravitor.android.testing.SignInSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The prescriber's pharmacy screen: its search box suggests places and lists the pharmacies of
 * the one picked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PatientTestSupport.ShadowTownGeocoder.class)
public class PharmacySearchBoxTest {

    private static String name(ListView list, int position) {
        // Reads the pharmacy name shown in the list row at that position.
        return text(row(list, position), R.id.pinDialog_nameTextView);
    }

    /** The screen for a patient in Springfield, once it lists the pharmacies near them. */
    private static PrescriberMainActivity openNearThePatient() throws Exception {
        PrescriberMainActivity activity = start(signIn("prescriber@clinic.test", "prescriber1"));
        Bundle script = new Bundle();
        // The patient address goes in the bundle as a JSON string under "address".
        script.putString("address", "{\"street\":\"100 Main St\",\"city\":\"Springfield\",\"state\":\"IL\",\"zip\":\"62701\"}");
        activity.loadPharmacySelectionFragment(script);
        // Queued UI work is run so that map_list exists once the fragment has loaded.
        idle();
        final ListView list = (ListView) activity.findViewById(R.id.map_list);
        // Waits until the starting list is filled, so a later change of its first row can be
        // waited for.
        waitUntil("the pharmacies near the patient", () -> list.getAdapter().getCount() > 0);
        return activity;
    }

    @Test
    public void theSearchBoxSuggestsPlacesWhosePharmaciesItLists() throws Exception {
        PrescriberMainActivity activity = openNearThePatient();
        final ListView list = (ListView) activity.findViewById(R.id.map_list);
        AutoCompleteTextView box = (AutoCompleteTextView) activity.findViewById(R.id.map_editText);
        // The box is recorded as the current focus, as it would be after a user taps it.
        shadowOf(activity).setCurrentFocus(box);
        final ListAdapter suggestions = box.getAdapter();
        ((Filterable) suggestions).getFilter().filter("Chicago");
        waitUntil("the places", () -> suggestions.getCount() > 0);
        // The first suggestion's row view is built and then clicked like a tapped row.
        View place = suggestions.getView(0, null, list);
        // The name is compared after trim, so spaces around it do not matter.
        assertEquals("Chicago", text(place, R.id.address_item_name).trim());
        click(place);
        // Picking Chicago replaces the Springfield list, and the wait ends when its first row
        // reads Lakefront Drugs.
        waitUntil("the pharmacies there", () -> name(list, 0).equals("Lakefront Drugs"));
    }

    /** A geocoder that finds the text as a bare place in Springfield, without address lines. */
    @Implements(Geocoder.class)
    public static class ShadowLinelessGeocoder {
        @Implementation
        protected List<Address> getFromLocationName(String text, int maxResults) {
            // Whatever the text and maxResults, this returns exactly one Address, which has no
            // address lines.
            Address place = new Address(Locale.US);
            place.setLocality(text);
            // The coordinates lie in Springfield, so the place still carries a position.
            place.setLatitude(39.78);
            place.setLongitude(-89.65);
            return Collections.singletonList(place);
        }
    }

    @Test
    @Config(shadows = ShadowLinelessGeocoder.class)
    public void aPlaceWithoutAddressLinesIsSuggested() throws Exception {
        PrescriberMainActivity activity = openNearThePatient();
        ListAdapter suggestions = ((AutoCompleteTextView) activity.findViewById(R.id.map_editText)).getAdapter();
        ((Filterable) suggestions).getFilter().filter("Springfield");
        waitUntil("the place", () -> suggestions.getCount() > 0);
        // A place without address lines is still suggested, and its name text is empty.
        assertEquals("", text(suggestions.getView(0, null, (ListView) activity.findViewById(R.id.map_list)), R.id.address_item_name));
    }
}
