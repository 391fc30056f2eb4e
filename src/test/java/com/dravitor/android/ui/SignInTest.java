/*
 * Exercises LoginActivity's sign-in, its local refusal of an incomplete form, the back end's
 * refusal of a wrong password, and the forgot-password and resend-confirmation actions. The last
 * two run for a patient address and for a prescriber address. Every test starts from a fresh
 * LoginActivity built after SignInSupport.setUp. The session kept in PreferenceUtil is checked
 * after signing in and after logging out.
 */
package com.dravitor.android.ui;

import android.content.Intent;
import android.view.View;

import com.dravitor.android.R;
import com.dravitor.android.network.models.Patient;
import com.dravitor.android.testing.SignInSupport;
import com.dravitor.android.ui.patient.PatientMainActivity;
import com.dravitor.android.utils.GsonUtil;
import com.dravitor.android.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A patient signs in and out, or asks for a new password or confirmation e-mail, on the patient
 * app's screens against the back-end stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private LoginActivity mLogin;

    @Before
    public void setUp() throws Exception {
        SignInSupport.setUp();
        mLogin = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void patientSignsInToMainScreenAndLogsOut() throws Exception {
        // The account is registered first. signIn then returns the intent that LoginActivity
        // started.
        SignInSupport.registerPatient("sign.in.patient@example.com");
        Intent next = SignInSupport.signIn(mLogin, "sign.in.patient@example.com", "secret-1");
        assertEquals(PatientMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(mLogin.isFinishing());
        // The patient travels as JSON in the PATIENT_KEY extra, and its id must match the one
        // stored in preferences.
        Patient patient = GsonUtil.getGson().fromJson(next.getStringExtra(PatientMainActivity.PATIENT_KEY), Patient.class);
        PreferenceUtil prefs = SignInSupport.preferences();
        assertNotNull(prefs.getAuthToken());
        assertEquals(patient.getId(), prefs.getPatientId());
        // A patient-only session keeps the doctor id at 0, the same value the preferences return
        // after logout.
        assertEquals(Integer.valueOf(0), prefs.getDoctorId());

        PatientMainActivity main = Robolectric.buildActivity(PatientMainActivity.class, next).setup().get();
        SignInSupport.click(main.findViewById(R.id.menu_logout_patient));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        // Logout clears the token and resets both ids to 0, so a later screen finds no session.
        assertNull(prefs.getAuthToken());
        assertEquals(Integer.valueOf(0), prefs.getDoctorId());
        assertEquals(Integer.valueOf(0), prefs.getPatientId());
    }

    @Test
    public void signInRefusesEmptyFieldsAndShowsTheBackEndsError() throws Exception {
        // Only the e-mail is filled, so the screen refuses locally with its own message and the
        // progress bar stays hidden.
        mLogin.mEmailEditText.setText("nobody@example.com");
        SignInSupport.clearToasts();
        SignInSupport.click(mLogin.mSignInButton);
        assertEquals(mLogin.getString(R.string.login_enter_email_and_password), SignInSupport.waitForToast());
        assertEquals(View.GONE, mLogin.mProgressBar.getVisibility());

        mLogin.mEmailEditText.setText("dual@clinic.test");
        mLogin.mPasswordEditText.setText("wrong");
        SignInSupport.clearToasts();
        SignInSupport.click(mLogin.mSignInButton);
        // The back end's reason follows the screen's own error string after a period and a space.
        // Nothing is started and no token is stored.
        assertEquals(mLogin.getString(R.string.login_error) + ". Invalid email or password", SignInSupport.waitForToast());
        assertEquals(View.GONE, mLogin.mProgressBar.getVisibility());
        assertNull(shadowOf(mLogin).getNextStartedActivity());
        assertNull(SignInSupport.preferences().getAuthToken());
    }

    @Test
    public void forgotPasswordAndConfirmationEmailGoToPatientAccounts() throws Exception {
        SignInSupport.registerPatient("forgetful.patient@example.com");
        mLogin.mEmailEditText.setText("forgetful.patient@example.com");
        // Both actions use the address in the e-mail field. The forgot-password result is given as
        // a string resource and the confirmation result as full text.
        SignInSupport.assertForgotPassword(mLogin, R.string.login_forgot_password_sent);
        SignInSupport.assertResendConfirmation(mLogin, mLogin.getString(R.string.login_confirmation_email_sent));

        // a prescriber's e-mail has no patient account
        mLogin.mEmailEditText.setText("prescriber@clinic.test");
        // For an address with no patient account, the forgot-password toast is the generic error,
        // while the confirmation toast carries the back end's reason.
        SignInSupport.assertForgotPassword(mLogin, R.string.login_forgot_password_error);
        SignInSupport.assertResendConfirmation(mLogin, "Unable to send the confirmation email. Email not found");
    }
}
