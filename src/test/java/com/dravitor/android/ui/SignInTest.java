package com.dravitor.android.ui;

import android.content.Intent;

import com.dravitor.android.network.models.Patient;
import com.dravitor.android.testing.SignInSupport;
import com.dravitor.android.ui.patient.PatientMainActivity;
import com.dravitor.android.utils.GsonUtil;
import com.dravitor.android.utils.PreferenceUtil;
import com.dravitor.backend.BackendServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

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
// NetworkClient reads the base URL once, when its class loads. A sandbox of its own (an extra,
// empty instrumented package makes Robolectric build one) loads it after startBackend has set
// dravitor.api.url, whichever tests ran before in this JVM.
@Config(instrumentedPackages = SignInSupport.OWN_SANDBOX_PACKAGE)
public class SignInTest {
    private static final String EMAIL = "sign.in.patient@example.com";
    private static final String PASSWORD = "secret-1";

    private static BackendServer sServer;

    @BeforeClass
    public static void startBackend() throws Exception {
        sServer = BackendServer.start(0);
        System.setProperty("dravitor.api.url", sServer.getBaseUrl());
        SignInSupport.register(sServer.getBaseUrl(), "/api/patients",
                "{\"api_patient\":{\"first_name\":\"Pat\",\"middle_name\":\"Q\",\"last_name\":\"Ient\","
                        + "\"email\":\"" + EMAIL + "\",\"password\":\"" + PASSWORD + "\","
                        + "\"date_of_birth\":\"1980-01-02\"},\"authentication_token\":\"null\"}");
    }

    @AfterClass
    public static void stopBackend() {
        if (sServer != null) {
            sServer.stop();
        }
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
