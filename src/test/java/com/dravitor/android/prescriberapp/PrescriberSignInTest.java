/*
 * Robolectric tests of sign-in for prescriber accounts. Each test starts from a LoginActivity
 * built after SignInSupport.setUp, then signs in or asks for e-mails with seeded credentials. It
 * follows the Intent the login screen starts into the next activity, which it builds itself.
 * Results are checked through the Doctor serialized as JSON in that Intent and through
 * PreferenceUtil, which holds the auth token and the doctor and patient ids.
 */
package com.dravitor.android.prescriberapp;

import android.content.Intent;

import com.dravitor.android.R;
import com.dravitor.android.network.models.Doctor;
import com.dravitor.android.testing.SignInSupport;
import com.dravitor.android.ui.LoginActivity;
import com.dravitor.android.ui.accounts.AccountActivity;
import com.dravitor.android.ui.prescriber.PrescriberMainActivity;
import com.dravitor.android.utils.GsonUtil;
import com.dravitor.android.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A prescriber signs in and out, chooses among a login's accounts, or asks for a new password or
 * confirmation e-mail, on the prescriber app's screens against the back-end stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PrescriberSignInTest {
    /**
     * A fresh login screen for each test, built in setUp after SignInSupport.setUp runs.
     */
    private LoginActivity mLogin;

    @Before
    public void setUp() throws Exception {
        SignInSupport.setUp();
        mLogin = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void prescriberSignsInToMainScreenAndLogsOut() throws Exception {
        // signIn returns the Intent the login screen started; the seeded scribe account is
        // expected to be doctor 3.
        Intent next = SignInSupport.signIn(mLogin, "scribe@clinic.test", "scribe1");
        assertEquals(PrescriberMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(mLogin.isFinishing());
        // The doctor travels as a JSON string extra and is parsed back with the app's Gson to read
        // its id.
        Doctor doctor = GsonUtil.getGson().fromJson(next.getStringExtra(PrescriberMainActivity.DOCTOR_KEY), Doctor.class);
        assertEquals(Integer.valueOf(3), doctor.getId());
        PreferenceUtil prefs = SignInSupport.preferences();
        assertNotNull(prefs.getAuthToken());
        assertEquals(Integer.valueOf(3), prefs.getDoctorId());
        // A prescriber sign-in leaves the stored patient id at 0.
        assertEquals(Integer.valueOf(0), prefs.getPatientId());

        PrescriberMainActivity main = Robolectric.buildActivity(PrescriberMainActivity.class, next).setup().get();
        // Logging out must start the login screen, finish the main screen, clear the token to null
        // and reset both ids to 0.
        SignInSupport.click(main.findViewById(R.id.menu_logout));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertNull(prefs.getAuthToken());
        assertEquals(Integer.valueOf(0), prefs.getDoctorId());
        assertEquals(Integer.valueOf(0), prefs.getPatientId());
    }

    @Test
    public void loginWithSeveralAccountsOpensTheChosenPrescriber() throws Exception {
        // A login that holds more than one account opens the account chooser instead of the main
        // screen; choosing the doctor entry is expected to give doctor 4.
        Intent accounts = SignInSupport.signIn(mLogin, "dual@clinic.test", "dual1");
        assertEquals(AccountActivity.class.getName(), accounts.getComponent().getClassName());
        AccountActivity activity = Robolectric.buildActivity(AccountActivity.class, accounts).setup().get();
        Intent main = SignInSupport.chooseAccount(activity, AccountActivity.DOCTOR_KEY);
        assertEquals(PrescriberMainActivity.class.getName(), main.getComponent().getClassName());
        Doctor doctor = GsonUtil.getGson().fromJson(main.getStringExtra(PrescriberMainActivity.DOCTOR_KEY), Doctor.class);
        assertEquals(Integer.valueOf(4), doctor.getId());
        assertEquals(Integer.valueOf(4), SignInSupport.preferences().getDoctorId());
        // Building the main screen from the chooser's Intent must leave it running rather than
        // finishing at once.
        assertFalse(Robolectric.buildActivity(PrescriberMainActivity.class, main).setup().get().isFinishing());
    }

    @Test
    public void forgotPasswordAndConfirmationEmailGoToPrescriberAccounts() throws Exception {
        // The midlevel's e-mail belongs to a prescriber account, so both requests are expected to
        // succeed.
        mLogin.mEmailEditText.setText("midlevel@clinic.test");
        SignInSupport.assertForgotPassword(mLogin, R.string.login_forgot_password_sent);
        SignInSupport.assertResendConfirmation(mLogin, mLogin.getString(R.string.login_confirmation_email_sent));

        // a patient's e-mail has no prescriber account
        SignInSupport.registerPatient("patient.not.prescriber@example.com");
        mLogin.mEmailEditText.setText("patient.not.prescriber@example.com");
        SignInSupport.assertForgotPassword(mLogin, R.string.login_forgot_password_error);
        // The confirmation error toast adds the back end's message after a period, so the expected
        // text is built the same way.
        SignInSupport.assertResendConfirmation(mLogin, mLogin.getString(R.string.login_confirmation_email_error) + ". Email not found");
    }
}
