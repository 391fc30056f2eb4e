/*
 * Robolectric tests of the prescriber main screen against the test back end. The drawer test links
 * two patients and prescribes for one. It then watches the scripts drawer follow the patient
 * chosen in the script's patient field, switching between the list of prescriptions and an
 * explanatory text. The badge test sets a badge count of 3 on both the server and the local
 * preferences. It checks that starting the screen brings both to 0, then that the feedback menu
 * starts a chooser wrapping a mailto send intent. The slide helper advances the main looper while
 * drawing the window, so the drawer's open and closed checks read a settled state.
 */
package com.dravitor.android.prescriberapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravitor.android.R;
import com.dravitor.android.network.models.Doctor;
import com.dravitor.android.network.models.Patient;
import com.dravitor.android.ui.prescriber.PrescriberMainActivity;
import com.dravitor.android.utils.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static com.dravitor.android.testing.PrescriberTestSupport.buy;
import static com.dravitor.android.testing.PrescriberTestSupport.as;
import static com.dravitor.android.testing.PrescriberTestSupport.linkedPatient;
import static com.dravitor.android.testing.PrescriberTestSupport.pick;
import static com.dravitor.android.testing.PrescriberTestSupport.prescribe;
import static com.dravitor.android.testing.PrescriberTestSupport.script;
import static com.dravitor.android.testing.PrescriberTestSupport.signUp;
import static com.dravitor.android.testing.PrescriberTestSupport.start;
import static com.dravitor.android.testing.SignInSupport.click;
import static com.dravitor.android.testing.SignInSupport.preferences;
import static com.dravitor.android.testing.SignInSupport.waitUntil;
import static com.dravitor.android.testing.TestBackend.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's own jobs: the scripts drawer with the picked patient's active prescriptions,
 * the feedback e-mail, and the badge count reset on the back end when the screen resumes.
 */
@RunWith(RobolectricTestRunner.class)
public class PrescriberMainScreenTest {

    @Test
    public void scriptsDrawerShowsThePickedPatientsActivePrescriptions() throws Exception {
        Doctor doctor = signUp("Drawer");
        Patient wendy = linkedPatient(doctor, "Wendy", "Wells", null);
        linkedPatient(doctor, "Nora", "Nash", null);
        PrescriberMainActivity activity = start(doctor);
        buy(activity, "20_prescriptions");
        prescribe(wendy, "Metformin 500 mg", null, null);
        AutoCompleteTextView patientField = script(activity).mPatientNameEditText;

        final TextView drawerText = (TextView) activity.findViewById(R.id.scripts_menu_text_view);
        final ListView drawerList = (ListView) activity.findViewById(R.id.scripts_menu_list_view);
        // Before any patient is picked, the drawer shows the prompt text.
        assertEquals(activity.getString(R.string.please_select_a_patient_to_see_their_active_prescriptions),
                drawerText.getText().toString());
        View scripts = activity.findViewById(R.id.mainActivity_scripts_text);
        assertEquals(View.VISIBLE, scripts.getVisibility());

        // Picking Wendy with the prefix "Wen" must fill the drawer list with her single Metformin
        // prescription.
        pick(patientField, "Wen");
        waitUntil("Wendy's prescriptions", () -> drawerList.getVisibility() == View.VISIBLE && drawerList.getAdapter().getCount() == 1);
        assertEquals("Metformin 500 mg", ((TextView) drawerList.getAdapter().getView(0, null, drawerList)
                .findViewById(R.id.drug_name)).getText().toString());
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.prescriber_drawer);
        // Each tap on the scripts label toggles the end-side drawer; slide runs the animation so
        // isDrawerOpen and then isDrawerVisible report where it settled.
        click(scripts);
        slide(activity);
        assertTrue(drawer.isDrawerOpen(Gravity.END));
        click(scripts);
        slide(activity);
        assertFalse(drawer.isDrawerVisible(Gravity.END));

        // Nora has no prescriptions, so the text switches to the no-prescriptions message and the
        // list is hidden.
        pick(patientField, "Nor");
        waitUntil("no prescriptions text", () -> drawerText.getVisibility() == View.VISIBLE && drawerText.getText().toString()
                .equals(activity.getString(R.string.no_active_prescriptions_were_found_for_the_selected_patient)));
        assertEquals(View.GONE, drawerList.getVisibility());
    }

    @Test
    public void resumeResetsTheBadgeAndFeedbackOpensAnEmail() throws Exception {
        Doctor doctor = signUp("Badge");
        // The server count and the local preference both start at 3, so reaching 0 on either side
        // has to come from starting the screen.
        call("PUT", "/api/doctors/" + doctor.getId(), as(doctor), "{\"doctor\":{\"badge_count\":3}}");
        final PreferenceUtil prefs = preferences();
        prefs.setBadgeCount(3);

        PrescriberMainActivity activity = start(doctor);
        waitUntil("badge reset", () -> prefs.getBadgeCount() == 0);
        assertEquals(0, call("GET", "/api/doctors/" + doctor.getId(), as(doctor), null).getAsJsonObject().get("badge_count").getAsInt());

        click(activity.findViewById(R.id.menu_feedback));
        // The feedback tap starts a chooser; the e-mail itself is the chooser's EXTRA_INTENT,
        // checked for ACTION_SENDTO, a mailto URI and a non-empty subject.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertFalse(mail.getStringExtra(Intent.EXTRA_SUBJECT).isEmpty());
    }

    /** Lets the drawer slide: it moves as the screen is drawn, frame by frame of the looper's clock. */
    private static void slide(PrescriberMainActivity activity) {
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size, and Bitmap.createBitmap throws for a zero width
        // or height, so the window must already be laid out.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // 30 frames of 50 ms advance the looper by 1.5 seconds in all, and each frame draws the
        // screen.
        for (int frame = 0; frame < 30; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            screen.draw(canvas);
        }
    }
}
