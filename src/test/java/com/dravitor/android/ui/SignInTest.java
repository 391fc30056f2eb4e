package com.dravitor.android.ui;

import android.content.Intent;

import com.dravitor.android.network.models.Patient;
import com.dravitor.android.testing.SignInSupport;
import com.dravitor.android.testing.TestBackend;
import com.dravitor.android.ui.patient.PatientMainActivity;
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
 * A patient signs in on the login screen against the back-end stand-in and reaches the patient
 * main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private static final String EMAIL = "sign.in.patient@example.com";
    private static final String PASSWORD = "secret-1";

    @BeforeClass
    public static void createAccount() throws Exception {
        SignInSupport.register(TestBackend.url(), "/api/patients",
                "{\"api_patient\":{\"first_name\":\"Pat\",\"middle_name\":\"Q\",\"last_name\":\"Ient\","
                        + "\"email\":\"" + EMAIL + "\",\"password\":\"" + PASSWORD + "\","
                        + "\"date_of_birth\":\"1980-01-02\"},\"authentication_token\":\"null\"}");
    }

    @Test
    public void patientSignInReachesMainScreen() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.mEmailEditText.setText(EMAIL);
        activity.mPasswordEditText.setText(PASSWORD);
        assertTrue(activity.mSignUpButton.performClick());

        Intent next = SignInSupport.waitForStartedActivity(activity, 20000);
        assertNotNull("no screen was opened after signing in", next);
        assertEquals(PatientMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        Patient patient = GsonUtil.getGson().fromJson(next.getStringExtra(PatientMainActivity.PATIENT_KEY), Patient.class);
        assertEquals(EMAIL, patient.getEmail());

        PreferenceUtil prefs = RoboGuice.getInjector(activity).getInstance(PreferenceUtil.class);
        assertNotNull(prefs.getAuthToken());
        assertEquals(patient.getId(), prefs.getPatientId());
        assertEquals(Integer.valueOf(0), prefs.getDoctorId());

        ActivityController<PatientMainActivity> main = Robolectric.buildActivity(PatientMainActivity.class, next).setup();
        assertFalse(main.get().isFinishing());
    }
}
