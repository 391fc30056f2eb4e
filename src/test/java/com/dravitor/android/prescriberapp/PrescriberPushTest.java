/*
 * Robolectric tests for push messages to a prescriber signed in as doctor 1. PushSupport delivers
 * a JSON payload plus a message text through GCM or ADM. The test fetches the posted notification
 * by the receiver's key and checks its title and text. It then taps the notification and inspects
 * the Intent that opens PrescriberMainActivity. The @Before method writes the sign-in preferences
 * that the push handling reads.
 */
package com.dravitor.android.prescriberapp;

import android.app.Notification;
import android.content.Intent;

import com.dravitor.android.broadcasts.ADMMessageHandler;
import com.dravitor.android.broadcasts.GcmBroadcastReceiver;
import com.dravitor.android.testing.PushSupport;
import com.dravitor.android.testing.SignInSupport;
import com.dravitor.android.ui.prescriber.PrescriberMainActivity;
import com.dravitor.android.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pushes to a signed-in prescriber (prescriber app): a refill request by GCM and a failed fax by
 * ADM become notifications that open the prescriber's main screen where they name.
 */
@RunWith(RobolectricTestRunner.class)
public class PrescriberPushTest {

    /**
     * Before each test, sets an auth token, doctor id 1 and patient id 0, so the device counts as
     * signed in to the prescriber account that the payloads must name.
     */
    @Before
    public void setUp() {
        PreferenceUtil prefs = SignInSupport.preferences();
        prefs.setAuthToken("token");
        prefs.setDoctorId(1);
        prefs.setPatientId(0);
    }

    @Test
    public void gcmRefillRequestForThisPrescriberOpensTheRefills() throws Exception {
        // A refill addressed to doctor 2 must not post a notification while doctor 1 is signed in,
        // which tests the doctor_id check before the matching message is sent.
        PushSupport.sendGcm("{\"action\":\"refill.requested\",\"doctor_id\":2}", "Not yours");
        assertNull(PushSupport.notification(GcmBroadcastReceiver.REFILL_KEY));

        PushSupport.sendGcm("{\"action\":\"refill.requested\",\"doctor_id\":1}", "A refill was requested");
        Notification refill = PushSupport.notification(GcmBroadcastReceiver.REFILL_KEY);
        assertEquals(GcmBroadcastReceiver.PUSH_TITLE_PRESCRIBER, shadowOf(refill).getContentTitle());
        assertEquals("A refill was requested", shadowOf(refill).getContentText());
        Intent opened = PushSupport.tap(refill);
        assertEquals(PrescriberMainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra(PrescriberMainActivity.FROM_REFILL_KEY, false));
        // The doctor id arrives as a string extra, so the expected value is "1", not the integer
        // 1.
        assertEquals("1", opened.getStringExtra(PrescriberMainActivity.DOCTOR_ID_KEY));
    }

    @Test
    public void admReceivePermissionIsDeclared() throws Exception {
        // getPermissionInfo throws NameNotFoundException for a permission the manifest does not
        // declare, so an undeclared permission fails this test.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager()
                .getPermissionInfo(com.dravitor.android.Manifest.permission.RECEIVE_ADM_MESSAGE, 0));
    }

    @Test
    public void admFailedFaxOpensThePrescription() throws Exception {
        // The prescription id 100009 in the payload is the value the opened Intent must carry as
        // its prescription extra.
        PushSupport.sendAdm("{\"action\":\"fax.failed\",\"recipient_type\":\"prescriber\",\"prescription_id\":100009}", "The fax failed");
        Notification fax = PushSupport.notification(ADMMessageHandler.FAX_KEY);
        assertEquals(ADMMessageHandler.PUSH_TITLE_PRESCRIBER, shadowOf(fax).getContentTitle());
        assertEquals("The fax failed", shadowOf(fax).getContentText());
        Intent opened = PushSupport.tap(fax);
        assertEquals(PrescriberMainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra(PrescriberMainActivity.FROM_FAX_KEY, false));
        assertEquals("100009", opened.getStringExtra(PrescriberMainActivity.PRESCRIPTION_ID_KEY));
    }
}
