/*
 * Covers AccountActivity, the screen a login reaches when it owns several accounts. Choosing the
 * patient account opens PatientMainActivity with a patient session. When the account list cannot
 * be loaded, the screen shows an error, and logout from there clears the session. Once no token is
 * left, the screen sends the user to LoginActivity. SignInSupport.setUp runs before each test.
 */
package com.dravitor.android.ui.accounts;

import android.content.Intent;
import android.view.View;

import com.dravitor.android.R;
import com.dravitor.android.testing.SignInSupport;
import com.dravitor.android.ui.LoginActivity;
import com.dravitor.android.ui.patient.PatientMainActivity;
import com.dravitor.android.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A login that owns a patient and a prescriber account chooses one in AccountActivity (patient
 * app), or logs out there.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {

    @Before
    public void setUp() throws Exception {
        SignInSupport.setUp();
    }

    @Test
    public void loginWithSeveralAccountsOpensTheChosenPatient() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // This login owns a patient and a prescriber account, so the sign-in leads to the account
        // list rather than to a main screen.
        Intent accounts = SignInSupport.signIn(login, "dual@clinic.test", "dual1");
        assertEquals(AccountActivity.class.getName(), accounts.getComponent().getClassName());

        AccountActivity activity = Robolectric.buildActivity(AccountActivity.class, accounts).setup().get();
        // chooseAccount picks the row for the given key and returns the intent it started. The
        // list holds both accounts, hence the count of 2.
        Intent main = SignInSupport.chooseAccount(activity, AccountActivity.PATIENT_KEY);
        assertEquals(2, activity.mListView.getAdapter().getCount());
        assertEquals(PatientMainActivity.class.getName(), main.getComponent().getClassName());
        PreferenceUtil prefs = SignInSupport.preferences();
        // Choosing the patient stores its id and leaves the doctor id at 0. The main screen built
        // from the intent must not finish itself.
        assertEquals(Integer.valueOf(1001), prefs.getPatientId());
        assertEquals(Integer.valueOf(0), prefs.getDoctorId());
        assertFalse(Robolectric.buildActivity(PatientMainActivity.class, main).setup().get().isFinishing());
    }

    @Test
    public void unreadableListShowsErrorAndLogoutClearsTheSession() throws Exception {
        PreferenceUtil prefs = SignInSupport.preferences();
        // The stored token is one the account request is expected to reject. The ids are set
        // nonzero so that logout's reset to 0 can be seen.
        prefs.setAuthToken("not-a-token");
        prefs.setDoctorId(4);
        prefs.setPatientId(1001);
        final AccountActivity activity = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // Loading is asynchronous, so the test polls for the error text before checking that the
        // list is hidden.
        SignInSupport.waitUntil("the error text", () -> activity.mErrorText.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.mListView.getVisibility());

        SignInSupport.click(activity.findViewById(R.id.account_logoutButton));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertNull(prefs.getAuthToken());
        assertEquals(Integer.valueOf(0), prefs.getDoctorId());
        assertEquals(Integer.valueOf(0), prefs.getPatientId());

        // with no token the screen sends the user to the login screen
        AccountActivity again = Robolectric.buildActivity(AccountActivity.class).create().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
