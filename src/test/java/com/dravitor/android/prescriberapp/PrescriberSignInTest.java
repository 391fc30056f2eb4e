package com.dravitor.android.prescriberapp;

import android.content.Intent;

import com.dravitor.android.network.models.Doctor;
import com.dravitor.android.testing.SignInSupport;
import com.dravitor.android.testing.TestBackend;
import com.dravitor.android.ui.LoginActivity;
import com.dravitor.android.ui.prescriber.PrescriberMainActivity;
import com.dravitor.android.utils.GsonUtil;
import com.dravitor.android.utils.PreferenceUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import roboguice.RoboGuice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A prescriber signs in on the prescriber app's login screen against the back-end stand-in and
 * reaches the prescriber main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PrescriberSignInTest {
    private static final String EMAIL = "sign.in.prescriber@example.com";
    private static final String PASSWORD = "secret-2";

    @BeforeClass
    public static void createAccount() throws Exception {
        SignInSupport.register(TestBackend.url(), "/api/prescribers",
                "{\"api_prescriber\":{\"first_name\":\"Pre\",\"last_name\":\"Scriber\","
                        + "\"email\":\"" + EMAIL + "\",\"password\":\"" + PASSWORD + "\","
                        + "\"npi\":\"1234567890\",\"phone\":\"5550100\",\"fax\":\"5550101\","
                        + "\"clinic_attributes\":{\"name\":\"Clinic\",\"address\":{\"street\":\"1 Main St\","
                        + "\"city\":\"Springfield\",\"state\":\"IL\",\"zip\":\"62701\"}}}}");
    }

    @Test
    public void prescriberSignInReachesMainScreen() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.mEmailEditText.setText(EMAIL);
        activity.mPasswordEditText.setText(PASSWORD);
        assertTrue(activity.mSignUpButton.performClick());

        Intent next = SignInSupport.waitForStartedActivity(activity, 20000);
        assertNotNull("no screen was opened after signing in", next);
        assertEquals(PrescriberMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        Doctor doctor = GsonUtil.getGson().fromJson(next.getStringExtra(PrescriberMainActivity.DOCTOR_KEY), Doctor.class);
        assertNotNull(doctor.getId());

        PreferenceUtil prefs = RoboGuice.getInjector(activity).getInstance(PreferenceUtil.class);
        assertNotNull(prefs.getAuthToken());
        assertEquals(doctor.getId(), prefs.getDoctorId());
        assertEquals(Integer.valueOf(0), prefs.getPatientId());

        ActivityController<PrescriberMainActivity> main = Robolectric.buildActivity(PrescriberMainActivity.class, next).setup();
        assertFalse(main.get().isFinishing());
    }
}
