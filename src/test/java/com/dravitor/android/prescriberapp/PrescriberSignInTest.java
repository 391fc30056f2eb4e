package com.dravitor.android.prescriberapp;

import android.content.Intent;
import android.view.View;

import com.dravitor.android.R;
import com.dravitor.android.network.NetworkClient;
import com.dravitor.android.network.models.AccountList;
import com.dravitor.android.network.models.ApiUser;
import com.dravitor.android.network.models.Doctor;
import com.dravitor.android.network.models.login.DoctorLogin;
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
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A prescriber signs in, chooses among a login's accounts, asks for a new password or
 * confirmation e-mail, and logs out, on the prescriber app's screens against the back-end stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PrescriberSignInTest {
    private LoginActivity mLogin;

    @Before
    public void setUp() throws Exception {
        SignInSupport.setUp();
        mLogin = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void prescriberSignInReachesMainScreen() throws Exception {
        Intent next = signIn("prescriber@clinic.test", "prescriber1");
        assertEquals(PrescriberMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(mLogin.isFinishing());
        Doctor doctor = GsonUtil.getGson().fromJson(next.getStringExtra(PrescriberMainActivity.DOCTOR_KEY), Doctor.class);
        assertEquals(Integer.valueOf(1), doctor.getId());
        PreferenceUtil prefs = SignInSupport.preferences();
        assertNotNull(prefs.getAuthToken());
        assertEquals(Integer.valueOf(1), prefs.getDoctorId());
        assertEquals(Integer.valueOf(0), prefs.getPatientId());
        assertFalse(Robolectric.buildActivity(PrescriberMainActivity.class, next).setup().get().isFinishing());
    }

    @Test
    public void loginWithSeveralAccountsOpensTheChosenPrescriber() throws Exception {
        Intent accounts = signIn("dual@clinic.test", "dual1");
        assertEquals(AccountActivity.class.getName(), accounts.getComponent().getClassName());
        final AccountActivity activity = Robolectric.buildActivity(AccountActivity.class, accounts).setup().get();
        SignInSupport.waitUntil("the account list", () -> activity.mListView.getVisibility() == View.VISIBLE);
        int doctorRow = -1;
        for (int i = 0; i < activity.mListView.getAdapter().getCount(); i++) {
            AccountList.AccountInterface account = (AccountList.AccountInterface) activity.mListView.getAdapter().getItem(i);
            doctorRow = AccountActivity.DOCTOR_KEY.equals(account.getUserType()) ? i : doctorRow;
        }
        assertTrue(shadowOf(activity.mListView).performItemClick(doctorRow));

        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrescriberMainActivity.class.getName(), main.getComponent().getClassName());
        Doctor doctor = GsonUtil.getGson().fromJson(main.getStringExtra(PrescriberMainActivity.DOCTOR_KEY), Doctor.class);
        assertEquals(Integer.valueOf(4), doctor.getId());
        assertEquals(Integer.valueOf(4), SignInSupport.preferences().getDoctorId());
        assertFalse(Robolectric.buildActivity(PrescriberMainActivity.class, main).setup().get().isFinishing());
    }

    @Test
    public void forgotPasswordAndConfirmationEmailGoToPrescriberAccounts() throws Exception {
        mLogin.mEmailEditText.setText("midlevel@clinic.test");
        SignInSupport.assertForgotPassword(mLogin, R.string.login_forgot_password_sent);
        SignInSupport.assertResendConfirmation(mLogin, mLogin.getString(R.string.login_confirmation_email_sent));

        // a patient's e-mail has no prescriber account
        SignInSupport.registerPatient("patient.not.prescriber@example.com");
        mLogin.mEmailEditText.setText("patient.not.prescriber@example.com");
        SignInSupport.assertForgotPassword(mLogin, R.string.login_forgot_password_error);
        SignInSupport.assertResendConfirmation(mLogin, mLogin.getString(R.string.login_confirmation_email_error) + ". Email not found");
    }

    @Test
    public void prescriberLogsOutFromMainScreen() throws Exception {
        Doctor doctor = RoboGuice.getInjector(mLogin).getInstance(NetworkClient.class)
                .doctorLogin(new DoctorLogin(new ApiUser("scribe@clinic.test", "scribe1"))).getModel();
        PreferenceUtil prefs = SignInSupport.preferences();
        prefs.setAuthToken(doctor.getAuthenticationToken());
        prefs.setDoctorId(doctor.getId());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrescriberMainActivity.class)
                .putExtra(PrescriberMainActivity.DOCTOR_KEY, GsonUtil.getGson().toJson(doctor));
        PrescriberMainActivity main = Robolectric.buildActivity(PrescriberMainActivity.class, intent).setup().get();

        SignInSupport.click(main.findViewById(R.id.menu_logout));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertNull(prefs.getAuthToken());
        assertEquals(Integer.valueOf(0), prefs.getDoctorId());
        assertEquals(Integer.valueOf(0), prefs.getPatientId());
    }

    private Intent signIn(String email, String password) throws Exception {
        mLogin.mEmailEditText.setText(email);
        mLogin.mPasswordEditText.setText(password);
        SignInSupport.click(mLogin.mSignUpButton);
        return SignInSupport.waitForStartedActivity(mLogin);
    }
}
