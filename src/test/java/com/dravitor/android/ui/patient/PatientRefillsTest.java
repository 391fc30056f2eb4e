package com.dravitor.android.ui.patient;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dravitor.android.R;
import com.dravitor.android.network.models.Drug;
import com.dravitor.android.testing.PatientTestSupport;
import com.dravitor.android.ui.patient.refills.PatientRefillFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.dravitor.android.testing.PatientTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The refills screen, its drawer and a prescription's pages, as a patient runs them against the
 * back-end stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PatientRefillsTest {

    private static PatientMainActivity start(JsonObject patient) {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        PatientTestSupport.signIn(patient);
        Intent intent = new Intent().putExtra(PatientMainActivity.PATIENT_KEY, patient.toString());
        return PatientTestSupport.launch(PatientMainActivity.class, intent);
    }

    private static PatientRefillFragment refills(PatientMainActivity activity) {
        return (PatientRefillFragment) activity.findFragment(PatientRefillFragment.TAG);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void refillsGroupTheMedicationsWithTheirCountsOpenAndRefresh() throws Exception {
        JsonObject patient = PatientTestSupport.newPatient("refills.groups@example.com");
        PatientTestSupport.writeScript(patient, "Amoxicillin", PatientTestSupport.MAIN_STREET_PHARMACY);
        PatientTestSupport.writeScript(patient, "Lisinopril", null);
        JsonObject refilled = PatientTestSupport.writeScript(patient, "Metformin", PatientTestSupport.MAIN_STREET_PHARMACY);
        PatientTestSupport.call("POST", "/api/prescribed_medications/" + refilled.get("id").getAsInt() + "/refills",
                PatientTestSupport.as(patient), "");

        PatientMainActivity activity = start(patient);
        final View view = refills(activity).getView();
        idleUntil("the refills", () -> view.findViewById(R.id.refill_scrollview_patient).getVisibility() == View.VISIBLE);

        // a requested refill counts as submitted and as current
        assertEquals("1", text(view, R.id.submitted_to_doctor));
        assertEquals("1", text(view, R.id.approve_pharmacy_patient));
        assertEquals("2", text(view, R.id.current));
        assertEquals("Pat Lee", text(view, R.id.patient_name).replaceAll("\\s+", " ").trim());

        click(view, R.id.approve_pharmacy_button);
        assertEquals(View.VISIBLE, view.findViewById(R.id.approve_pharmacy_submenu).getVisibility());
        ListView waiting = (ListView) view.findViewById(R.id.approve_pharmacy_listview);
        assertEquals("Lisinopril", ((Drug) waiting.getAdapter().getItem(0)).getName());
        click(view, R.id.current_button);
        assertEquals(View.GONE, view.findViewById(R.id.approve_pharmacy_submenu).getVisibility());
        click(view, R.id.current_submenu);
        assertEquals(View.GONE, view.findViewById(R.id.current_submenu).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.current_button).getVisibility());

        PatientTestSupport.writeScript(patient, "Atorvastatin", PatientTestSupport.MAIN_STREET_PHARMACY);
        refills(activity).onRefresh();
        idleUntil("the refreshed count", () -> text(view, R.id.current).equals("3"));
        assertEquals("1", text(view, R.id.submitted_to_doctor));
    }
}
