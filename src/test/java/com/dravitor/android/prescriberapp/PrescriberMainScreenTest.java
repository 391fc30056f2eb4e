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
import com.dravitor.android.network.NetworkClient;
import com.dravitor.android.ui.prescriber.PrescriberMainActivity;
import com.dravitor.android.utils.PreferenceUtil;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import roboguice.RoboGuice;

import static com.dravitor.android.testing.PrescriberSocialTestSupport.PASSWORD;
import static com.dravitor.android.testing.PrescriberSocialTestSupport.account;
import static com.dravitor.android.testing.PrescriberSocialTestSupport.buyPrescriptions;
import static com.dravitor.android.testing.PrescriberSocialTestSupport.call;
import static com.dravitor.android.testing.PrescriberSocialTestSupport.patientAsking;
import static com.dravitor.android.testing.PrescriberSocialTestSupport.sendScript;
import static com.dravitor.android.testing.PrescriberSocialTestSupport.signIn;
import static com.dravitor.android.testing.PrescriberSocialTestSupport.signUpPrescriber;
import static com.dravitor.android.testing.PrescriberSocialTestSupport.token;
import static com.dravitor.android.testing.SignInSupport.click;
import static com.dravitor.android.testing.SignInSupport.waitUntil;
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
        String email = "scripts.drawer.7b@example.com";
        int doctorId = signUpPrescriber(email, "Drew", "Drawer");
        int wendy = patientAsking(doctorId, "wendy.drawer.7b@example.com", "Wendy", "Wells").get("id").getAsInt();
        int nora = patientAsking(doctorId, "nora.drawer.7b@example.com", "Nora", "Nash").get("id").getAsInt();
        PrescriberMainActivity activity = signIn(email);
        NetworkClient client = RoboGuice.getInjector(activity).getInstance(NetworkClient.class);
        client.acceptPatient(String.valueOf(wendy));
        client.acceptPatient(String.valueOf(nora));
        buyPrescriptions(activity, "20_prescriptions");
        sendScript(activity, wendy, "Metformin 500 mg");

        final TextView drawerText = (TextView) activity.findViewById(R.id.scripts_menu_text_view);
        final ListView drawerList = (ListView) activity.findViewById(R.id.scripts_menu_list_view);
        assertEquals(activity.getString(R.string.please_select_a_patient_to_see_their_active_prescriptions),
                drawerText.getText().toString());
        View scripts = activity.findViewById(R.id.mainActivity_scripts_text);
        assertEquals(View.VISIBLE, scripts.getVisibility());

        pickPatient(activity, "Wen", "Wendy Wells");
        waitUntil("Wendy's prescriptions", () -> drawerList.getVisibility() == View.VISIBLE && drawerList.getAdapter().getCount() == 1);
        assertEquals("Metformin 500 mg", ((TextView) drawerList.getAdapter().getView(0, null, drawerList)
                .findViewById(R.id.drug_name)).getText().toString());
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.prescriber_drawer);
        click(scripts);
        slide(activity);
        assertTrue(drawer.isDrawerOpen(Gravity.END));
        click(scripts);
        slide(activity);
        assertFalse(drawer.isDrawerVisible(Gravity.END));

        pickPatient(activity, "Nor", "Nora Nash");
        waitUntil("no prescriptions text", () -> drawerText.getVisibility() == View.VISIBLE && drawerText.getText().toString()
                .equals(activity.getString(R.string.no_active_prescriptions_were_found_for_the_selected_patient)));
        assertEquals(View.GONE, drawerList.getVisibility());
    }

    @Test
    public void resumeResetsTheBadgeAndFeedbackOpensAnEmail() throws Exception {
        String email = "badge.feedback.7b@example.com";
        int doctorId = signUpPrescriber(email, "Bart", "Badge");
        JsonObject login = call("POST", "/api/prescribers/login", null, null,
                "{\"api_prescriber\":{\"email\":\"" + email + "\",\"password\":\"" + PASSWORD + "\"}}");
        call("PUT", "/api/doctors/" + doctorId, token(login), account("Doctor", login), "{\"doctor\":{\"badge_count\":3}}");
        final PreferenceUtil prefs = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(PreferenceUtil.class);
        prefs.setBadgeCount(3);

        PrescriberMainActivity activity = signIn(email);
        waitUntil("badge reset", () -> prefs.getBadgeCount() == 0);
        JsonObject doctor = call("GET", "/api/doctors/" + doctorId, token(login), account("Doctor", login), null);
        assertEquals(0, doctor.get("badge_count").getAsInt());

        click(activity.findViewById(R.id.menu_feedback));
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
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 30; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            screen.draw(canvas);
        }
    }

    /** Types into the script's patient field and taps the suggestion, as a prescriber picks a patient. */
    private static void pickPatient(PrescriberMainActivity activity, String typed, String name) throws Exception {
        final AutoCompleteTextView field = (AutoCompleteTextView) activity.findViewById(R.id.script_patientNameEditText);
        field.setText(typed);
        waitUntil("suggestion " + name, () -> field.getAdapter().getCount() == 1 && name.equals(((TextView) field.getAdapter()
                .getView(0, null, (ListView) activity.findViewById(R.id.scripts_menu_list_view))
                .findViewById(R.id.patient_item_name)).getText().toString()));
        View row = field.getAdapter().getView(0, null, (ListView) activity.findViewById(R.id.scripts_menu_list_view));
        assertTrue(row.performClick());
    }
}
