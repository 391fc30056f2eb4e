/*
 * Each test feeds messages through PushSupport and then reads back what they produced. It finds a
 * notification by its key, resolves the intent a tap would start, and reads the stored preferences
 * and sent broadcasts. Approvals and rejections share APPROVAL_KEY, so a later message replaces
 * the earlier notification.
 */
package com.dravitor.android.broadcasts;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import com.dravitor.android.testing.PushSupport;
import com.dravitor.android.testing.SignInSupport;
import com.dravitor.android.ui.LoginActivity;
import com.dravitor.android.ui.patient.PatientMainActivity;
import com.dravitor.android.utils.BadgeCountUtil;
import com.dravitor.android.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pushes to a signed-in patient (patient app): GCM messages become notifications that open the
 * patient's main screen, badge updates are stored and set; on an Amazon install the ADM
 * registration id becomes the device token.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application mApp;
    private PreferenceUtil mPrefs;

    @Before
    public void setUp() {
        // Every test starts signed in as patient 1001 with doctor id 0. Incoming patient_id values
        // are compared with that patient id, and a null token counts as signed out.
        mApp = RuntimeEnvironment.getApplication();
        mPrefs = SignInSupport.preferences();
        mPrefs.setAuthToken("token");
        mPrefs.setDoctorId(0);
        mPrefs.setPatientId(1001);
    }

    @Test
    public void gcmMessagesForThisPatientShowTheirNotifications() throws Exception {
        // A message for patient 1002 is checked first, while the key still has no notification, so
        // a null here can only mean it was dropped.
        PushSupport.sendGcm("{\"action\":\"prescription.approved\",\"patient_id\":1002}", "Not yours");
        assertNull(PushSupport.notification(GcmBroadcastReceiver.APPROVAL_KEY));

        PushSupport.sendGcm("{\"action\":\"prescription.approved\",\"patient_id\":1001}", "Your prescription was approved");
        Notification approved = PushSupport.notification(GcmBroadcastReceiver.APPROVAL_KEY);
        assertEquals(GcmBroadcastReceiver.PUSH_TITLE_PATIENT, shadowOf(approved).getContentTitle());
        assertEquals("Your prescription was approved", shadowOf(approved).getContentText());
        assertEquals(PatientMainActivity.class.getName(), PushSupport.tap(approved).getComponent().getClassName());

        // The rejection reuses APPROVAL_KEY, so its text replaces the approval's in the same
        // notification.
        PushSupport.sendGcm("{\"action\":\"prescription.rejected\",\"patient_id\":1001}", "Your prescription was rejected");
        assertEquals("Your prescription was rejected",
                shadowOf(PushSupport.notification(GcmBroadcastReceiver.APPROVAL_KEY)).getContentText());

        // A fax failure is addressed by recipient_type rather than patient_id. The intent its tap
        // opens carries prescription_id as a string and from_fax set to true.
        PushSupport.sendGcm("{\"action\":\"fax.failed\",\"recipient_type\":\"patient\",\"prescription_id\":100007}", "The fax failed");
        Intent opened = PushSupport.tap(PushSupport.notification(GcmBroadcastReceiver.FAX_KEY));
        assertEquals(PatientMainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("100007", opened.getStringExtra("prescription_id"));
        assertTrue(opened.getBooleanExtra("from_fax", false));

        // A badge update has no alert text. It stores the count and sends the launcher broadcast,
        // which is taken here as the last broadcast sent.
        PushSupport.sendGcm("{\"action\":\"badge.update\",\"badge_count\":3}", null);
        assertEquals(Integer.valueOf(3), mPrefs.getBadgeCount());
        List<Intent> broadcasts = shadowOf(mApp).getBroadcastIntents();
        Intent badge = broadcasts.get(broadcasts.size() - 1);
        assertEquals(BadgeCountUtil.ACTION_BADGE_COUNT_UPDATE, badge.getAction());
        assertEquals(3, badge.getIntExtra(BadgeCountUtil.EXTRA_BADGE_COUNT, -1));
        // BadgeCountUtil names the app's launch activity, which is LoginActivity.
        assertEquals(LoginActivity.class.getName(), badge.getStringExtra(BadgeCountUtil.EXTRA_CLASS_NAME));
    }

    @Test
    public void rejectionsForAnotherPatientShowNothing() throws Exception {
        // The patient check is applied on both the GCM and the ADM path.
        PushSupport.sendGcm("{\"action\":\"prescription.rejected\",\"patient_id\":1002}", "Not yours");
        assertNull(PushSupport.notification(GcmBroadcastReceiver.APPROVAL_KEY));
        PushSupport.sendAdm("{\"action\":\"prescription.rejected\",\"patient_id\":1002}", "Not yours");
        assertNull(PushSupport.notification(GcmBroadcastReceiver.APPROVAL_KEY));
    }

    @Test
    public void admReceivePermissionIsDeclaredAndRequested() throws Exception {
        String name = com.dravitor.android.Manifest.permission.RECEIVE_ADM_MESSAGE;
        // The permission must be declared with signature protection and also requested by the
        // app's own package.
        assertEquals(PermissionInfo.PROTECTION_SIGNATURE, mApp.getPackageManager().getPermissionInfo(name, 0).protectionLevel);
        assertTrue(Arrays.asList(mApp.getPackageManager().getPackageInfo(mApp.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions).contains(name));
    }

    @Test
    public void signedOutDeviceShowsNoNotification() {
        // Clearing only the token is enough to suppress a message for the right patient.
        mPrefs.setAuthToken(null);
        PushSupport.sendGcm("{\"action\":\"prescription.approved\",\"patient_id\":1001}", "Your prescription was approved");
        assertNull(PushSupport.notification(GcmBroadcastReceiver.APPROVAL_KEY));
    }

    @Test
    public void amazonInstallStoresTheAdmRegistrationIdAsDeviceToken() throws Exception {
        // The installer is set to the package that AmazonUtil.isAmazonInstall compares against, so
        // the login screen takes the ADM path.
        mApp.getPackageManager().setInstallerPackageName(mApp.getPackageName(), "com.amazon.venezia");
        // Signing out keeps the login screen open, and no device token is stored yet.
        mPrefs.setAuthToken(null);
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertNull(mPrefs.getDeviceToken());

        // ADM's registration broadcast reaches ADMMessageHandler, whose answer the login screen stores
        PushSupport.runAdmHandler();
        // The stored value must be the registration id, which starts with "adm-" here, and not
        // ADMMessageHandler.REGISTERED.
        assertTrue(mPrefs.getDeviceToken(), mPrefs.getDeviceToken().startsWith("adm-"));
        assertFalse(mPrefs.getDeviceToken().equals(ADMMessageHandler.REGISTERED));
    }
}
