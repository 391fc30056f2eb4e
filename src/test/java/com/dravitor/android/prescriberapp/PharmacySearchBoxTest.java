package com.dravitor.android.prescriberapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dravitor.android.R;
import com.dravitor.android.testing.PatientTestSupport;
import com.dravitor.android.ui.prescriber.PrescriberMainActivity;
import com.dravitor.android.utils.PreferenceUtil;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import roboguice.RoboGuice;

import static com.dravitor.android.testing.PatientTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The prescriber's pharmacy screen: its search box suggests places and lists the pharmacies of
 * the one picked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PatientTestSupport.ShadowTownGeocoder.class)
public class PharmacySearchBoxTest {

    private static String name(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.pinDialog_nameTextView)).getText().toString();
    }

    @Test
    public void theSearchBoxSuggestsPlacesWhosePharmaciesItLists() throws Exception {
        JsonObject doctor = PatientTestSupport.call("POST", "/api/prescribers/login", null,
                "{\"api_prescriber\":{\"email\":\"prescriber@clinic.test\",\"password\":\"prescriber1\"}}").getAsJsonObject();
        PreferenceUtil prefs = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(PreferenceUtil.class);
        prefs.setAuthToken(doctor.get("authentication_token").getAsString());
        prefs.setDoctorId(1);
        prefs.setPatientId(0);
        PrescriberMainActivity activity = PatientTestSupport.launch(PrescriberMainActivity.class,
                new Intent().putExtra(PrescriberMainActivity.DOCTOR_KEY, doctor.toString())).get();
        Bundle script = new Bundle();
        script.putString("address", "{\"street\":\"100 Main St\",\"city\":\"Springfield\",\"state\":\"IL\",\"zip\":\"62701\"}");
        activity.loadPharmacySelectionFragment(script);
        shadowOf(Looper.getMainLooper()).idle();

        final ListView list = (ListView) activity.findViewById(R.id.map_list);
        idleUntil("the pharmacies near the patient", () -> list.getAdapter().getCount() > 0);
        AutoCompleteTextView box = (AutoCompleteTextView) activity.findViewById(R.id.map_editText);
        shadowOf(activity).setCurrentFocus(box);
        final ListAdapter suggestions = box.getAdapter();
        ((Filterable) suggestions).getFilter().filter("Chicago");
        idleUntil("the places", () -> suggestions.getCount() > 0);
        View place = suggestions.getView(0, null, list);
        assertEquals("Chicago", ((TextView) place.findViewById(R.id.address_item_name)).getText().toString().trim());
        PatientTestSupport.click(place);
        idleUntil("the pharmacies there", () -> name(list, 0).equals("Lakefront Drugs"));
    }
}
