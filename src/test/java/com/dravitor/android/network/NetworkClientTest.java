/*
 * Logs in once as a user who holds both a doctor and a patient account. Between calls to
 * getConversations it changes the stored token and ids, and each change shows in the next
 * request's answer. Status and message are read from the RetrofitError body through assertStatus.
 */
package com.dravitor.android.network;

import com.dravitor.android.network.models.ApiUser;
import com.dravitor.android.network.models.Doctor;
import com.dravitor.android.network.models.Error;
import com.dravitor.android.network.models.login.DoctorLogin;
import com.dravitor.android.testing.TestBackend;
import com.dravitor.android.utils.PreferenceUtil;
import com.google.inject.Injector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit.RetrofitError;
import roboguice.RoboGuice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The Authorization and Account headers NetworkClient adds, as the back-end stand-in receives them.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkClientTest {

    @Test
    public void requestsCarryTheStoredTokenAndAccount() throws Exception {
        TestBackend.url();
        Injector injector = RoboGuice.getOrCreateBaseApplicationInjector(RuntimeEnvironment.getApplication());
        PreferenceUtil prefs = injector.getInstance(PreferenceUtil.class);
        NetworkClient client = injector.getInstance(NetworkClient.class);
        // one login, two accounts: Doctor/4 and Patient/1001
        Doctor dana = client.doctorLogin(new DoctorLogin(new ApiUser("dual@clinic.test", "dual1"))).getModel();

        // An account with no stored token is refused with 401.
        prefs.setDoctorId(dana.getId());
        assertStatus(401, "Invalid or missing authentication token", client.getConversations().getError());

        prefs.setAuthToken(dana.getAuthenticationToken());
        assertNull(client.getConversations().getError());

        // the doctor id names the account whenever one is stored
        prefs.setPatientId(1001);
        // With both ids stored, the doctor id names the account. Doctor/1 is refused even though
        // patient 1001 belongs to this token.
        prefs.setDoctorId(1);
        assertStatus(403, "Account Doctor/1 does not belong to this token", client.getConversations().getError());

        // A doctor id of 0 counts as none, so the patient id names the account. Patient 1002 is
        // not one of this login's accounts.
        prefs.setDoctorId(0);
        assertNull(client.getConversations().getError());
        prefs.setPatientId(1002);
        assertStatus(403, "Account Patient/1002 does not belong to this token", client.getConversations().getError());
    }

    private static void assertStatus(int status, String message, RetrofitError error) {
        // Checks both the HTTP status and the error text that the body carries as an Error.
        assertEquals(status, error.getResponse().getStatus());
        assertEquals(message, ((Error) error.getBodyAs(Error.class)).getError());
    }
}
