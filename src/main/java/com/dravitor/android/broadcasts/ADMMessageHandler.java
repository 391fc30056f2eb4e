/*
 * Receives Amazon Device Messaging pushes, decodes the JSON payload under the "other" extra into a
 * PushInfo, and turns it into a system notification or a launcher badge update depending on its
 * type. Injected collaborators supply the signed-in state, the stored patient and doctor ids, and
 * the badge helper. Registration outcomes are not kept here but rebroadcast locally under one
 * action so in-app listeners can react. A checksum of the extras is computed and compared with the
 * one ADM sends, but a mismatch is only logged and the message is still handled.
 */
package com.dravitor.android.broadcasts;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;
import com.dravitor.android.R;
import com.dravitor.android.broadcasts.models.PushInfo;
import com.dravitor.android.ui.patient.PatientMainActivity;
import com.dravitor.android.ui.prescriber.PrescriberMainActivity;
import com.dravitor.android.utils.BadgeCountUtil;
import com.dravitor.android.utils.GsonUtil;
import com.dravitor.android.utils.PreferenceUtil;
import com.dravitor.android.utils.amazon.ADMMD5ChecksumCalculator;
import com.google.gson.Gson;
import com.google.inject.Inject;
import com.google.inject.Injector;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import roboguice.RoboGuice;

public class ADMMessageHandler extends ADMMessageHandlerBase {
    private static final String TAG = ADMMessageHandler.class.getSimpleName();

    /**
     * Action shared by all three registration broadcasts; receivers tell them apart by the value
     * under RESULT_KEY.
     */
    public static final String REGISTRATION_ACTION = "registration";
    /**
     * Extra holding the JSON payload parsed into PushInfo; ALERT_KEY holds the text shown in the
     * notification.
     */
    public static final String EXTRAS_KEY = "other";
    public static final String REGISTRATION_ID_KEY = "registration_id";
    public static final String ALERT_KEY = "alert";
    /**
     * Extra keys put on notification intents so the launched activity knows which record the push
     * concerns.
     */
    public static final String PRESCRIPTION_ID = "prescription_id";
    public static final String DOCTOR_ID = "doctor_id";
    public static final String PATIENT_ID = "patient_id";
    /**
     * Type values matched against PushInfo.getType() in onMessage; a push of any other type is
     * ignored.
     */
    public static final String REFILL_MESSAGE_KEY = "refill.requested";
    public static final String PRESCRIPTION_APPROVED = "prescription.approved";
    public static final String PRESCRIPTION_REJECTED = "prescription.rejected";
    public static final String FAX_FAILED = "fax.failed";
    public static final String BADGE_UPDATE = "badge.update";
    public static final String BADGE_COUNT = "badge_count";

    /**
     * Each is used as a notification id, so a new push of the same kind replaces the earlier
     * notification; refill and fax also use it as the PendingIntent request code.
     */
    public static final Integer REFILL_KEY = 42;
    public static final Integer APPROVAL_KEY = 43;
    public static final Integer FAX_KEY = 44;
    public static final String PUSH_TITLE_PATIENT = "Acme Patient";
    public static final String PUSH_TITLE_PRESCRIBER = "Acme Prescriber";
    /**
     * Boolean extras telling the launched activity which kind of notification opened it.
     */
    public static final String FROM_REFILL_KEY = "from_refill";
    public static final String FROM_PRESCRIPTION_KEY = "from_prescription";
    public static final String FROM_FAX_KEY = "from_fax";


    /**
     * Values placed under RESULT_KEY in registration broadcasts.
     */
    public static final String REGISTERED = "registered";
    public static final String UNREGISTERED = "unregistered";
    public static final String ERROR = "error";

    public static final String RESULT_KEY = "result";

    @Inject
    private NotificationManager mNotificationManager;
    @Inject
    private PreferenceUtil mPreferenceUtil;
    @Inject
    private BadgeCountUtil mBadgeCountUtil;

    /**
     * The name passed to the base class names the service's worker.
     */
    public ADMMessageHandler() {
        super(ADMMessageHandler.class.getName());
    }

    public ADMMessageHandler(String className) {
        super(className);
    }

    /**
     * Runs for each push: injects members if needed, parses the payload, checks the checksum, then
     * dispatches on type. Gson returns null for a null or empty JSON string, so a push without the
     * "other" extra shows nothing.
     */
    @Override
    public void onMessage(Intent intent) {
        final Bundle extras = intent.getExtras();

        // Members are injected here from the application-wide RoboGuice injector whenever any of
        // the three fields is still null; the application context is needed for that lookup.
        if(mNotificationManager == null || mPreferenceUtil == null || mBadgeCountUtil == null) {
			Injector injector = RoboGuice.getOrCreateBaseApplicationInjector((Application)getApplicationContext());
            injector.injectMembers(this);
        }

        Log.i(TAG, "Push Received.");

        Gson gson = GsonUtil.getGson();
        String pushJson = intent.getExtras().getString(EXTRAS_KEY);
        PushInfo pushInfo = gson.fromJson(pushJson, PushInfo.class);
        String pushMessage = intent.getStringExtra(ALERT_KEY);

        // Verify the checksum to ensure the message was received correctly
        verifyMD5Checksum(extras);

        // With no stored auth token nothing is shown and the badge is left unchanged, whatever the
        // push type.
        if(mPreferenceUtil.getAuthToken() != null && pushInfo != null) {
            if (pushInfo.getType() != null) {
                if (PRESCRIPTION_APPROVED.equals(pushInfo.getType())) {
                    // An approval is shown only when its patient id matches the stored patient;
                    // rejections below make the same check.
                    if (pushInfo.getPatientId() != null && pushInfo.getPatientId().intValue() == mPreferenceUtil.getPatientId().intValue()) {
                        setUpPrescriptionNotification(pushInfo, getApplicationContext(), pushMessage);
                    }
                } else if (REFILL_MESSAGE_KEY.equals(pushInfo.getType())) {
                    // Refill requests notify only when the push's doctor id equals the stored
                    // doctor id; they open the prescriber screen.
                    if (pushInfo.getDoctorId() != null && pushInfo.getDoctorId().intValue() == mPreferenceUtil.getDoctorId().intValue()) {
                        setUpRefillNotification(pushInfo, getApplicationContext(), pushMessage);
                    }
                } else if (FAX_FAILED.equals(pushInfo.getType())) {
                    // Any recipient type other than the exact string "prescriber", including null,
                    // is handled as a patient notice.
                    if ("prescriber".equals(pushInfo.getRecipientType()))
                        setUpFailedFaxNotificationForPrescriber(pushInfo, getApplicationContext(), pushMessage);
                    else
                        setUpFailedFaxNotificationForPatient(pushInfo, getApplicationContext(), pushMessage);

                } else if (BADGE_UPDATE.equals(pushInfo.getType())) {
                    showBadgeCount(pushInfo, getApplicationContext());
                } else if (PRESCRIPTION_REJECTED.equals(pushInfo.getType())) {
                    if (pushInfo.getPatientId() != null && pushInfo.getPatientId().intValue() == mPreferenceUtil.getPatientId().intValue()) {
                        setUpPrescriptionNotification(pushInfo, getApplicationContext(), pushMessage);
                    }
                }
            }
        }
    }

    /**
     * Builds a prescriber notification that opens PrescriberMainActivity with FROM_REFILL_KEY set
     * and the doctor id passed as a string.
     */
    private void setUpRefillNotification(PushInfo info, Context context, String message) {
        Intent notificationIntent = new Intent(context, PrescriberMainActivity.class);
        notificationIntent.putExtra(FROM_REFILL_KEY, true);
        notificationIntent.putExtra(DOCTOR_ID, "" + info.getDoctorId());
        // With FLAG_UPDATE_CURRENT and the fixed request code, every refill push reuses one
        // PendingIntent and overwrites its extras with the latest doctor id.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, REFILL_KEY, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

        mBuilder
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.drawable.android_icon_teal)
                .setContentTitle(PUSH_TITLE_PRESCRIBER)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message)
                .setContentIntent(pendingIntent);

        // Priority is set and build() is used only from Jelly Bean on; older releases go through
        // getNotification() instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mBuilder.setPriority(Notification.PRIORITY_MAX);
            mNotificationManager.notify(REFILL_KEY, mBuilder.build());
        } else {
            mNotificationManager.notify(REFILL_KEY, mBuilder.getNotification());
        }
    }

    /**
     * Used for both approval and rejection pushes; both post under APPROVAL_KEY, so a rejection
     * replaces a visible approval and the other way round. The intent carries no extras and uses
     * request code 0.
     */
    private void setUpPrescriptionNotification(PushInfo info, Context context, String message) {
        Intent notificationIntent = new Intent(context, PatientMainActivity.class);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

        mBuilder
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.drawable.android_icon)
                .setContentTitle(PUSH_TITLE_PATIENT)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message)
                .setContentIntent(pendingIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mBuilder.setPriority(Notification.PRIORITY_MAX);
            mNotificationManager.notify(APPROVAL_KEY, mBuilder.build());
        } else {
            mNotificationManager.notify(APPROVAL_KEY, mBuilder.getNotification());
        }
    }

    /**
     * Patient version of the failed-fax notice; it posts under FAX_KEY like the prescriber
     * version, so on one device the latest fax failure replaces the previous notice.
     */
    private void setUpFailedFaxNotificationForPatient(PushInfo info, Context context, String message) {
        Intent notificationIntent = new Intent(context, PatientMainActivity.class);
            notificationIntent.putExtra(FROM_FAX_KEY, true);
            notificationIntent.putExtra(PRESCRIPTION_ID, "" + info.getPrescriptionId());
            PendingIntent pendingIntent = PendingIntent.getActivity(context, FAX_KEY, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

            mBuilder
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSmallIcon(R.drawable.android_icon)
                    .setContentTitle(PUSH_TITLE_PATIENT)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setContentText(message)
                    .setContentIntent(pendingIntent);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mBuilder.setPriority(Notification.PRIORITY_MAX);
                mNotificationManager.notify(FAX_KEY, mBuilder.build());
            } else {
                mNotificationManager.notify(FAX_KEY, mBuilder.getNotification());
            }
    }

    /**
     * Same steps as the patient version, but it opens PrescriberMainActivity and uses the teal
     * icon and the prescriber title.
     */
    private void setUpFailedFaxNotificationForPrescriber(PushInfo info, Context context, String message) {
        Intent notificationIntent = new Intent(context, PrescriberMainActivity.class);
        notificationIntent.putExtra(FROM_FAX_KEY, true);
        notificationIntent.putExtra(PRESCRIPTION_ID, "" + info.getPrescriptionId());
        PendingIntent pendingIntent = PendingIntent.getActivity(context, FAX_KEY, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

        mBuilder
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.drawable.android_icon_teal)
                .setContentTitle(PUSH_TITLE_PRESCRIBER)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message)
                .setContentIntent(pendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mBuilder.setPriority(Notification.PRIORITY_MAX);
            mNotificationManager.notify(FAX_KEY, mBuilder.build());
        } else {
            mNotificationManager.notify(FAX_KEY, mBuilder.getNotification());
        }
    }

    /**
     * Stores the count in preferences before touching the launcher badge; a count of 0 clears the
     * badge, any other value sets it, and a missing count changes nothing.
     */
    private void showBadgeCount(PushInfo pushInfo, Context context) {
        // Handle badge count updates from push notification
        Integer badgeNum = pushInfo.getBadgeCount();
        if(badgeNum != null){
            mPreferenceUtil.setBadgeCount(badgeNum);

            if (badgeNum == 0){
                mBadgeCountUtil.clearBadge(context);
            }else{
                mBadgeCountUtil.setBadge(context, badgeNum);
            }

        }

    }

    /**
     * @see ADMMessageHandlerBase#onRegistered(String)
     */
    protected void onRegistered(final String newRegistrationId) {
        // Broadcasts the new registration id with result REGISTERED; LocalBroadcastManager
        // delivers it only to receivers inside this app's process.
        Log.i(TAG, "ADMMessageHandler:onRegistered");

        Intent registrationIntent = new Intent();
        // Listeners filter on this action and read the status under RESULT_KEY.
        registrationIntent.setAction(REGISTRATION_ACTION);
        registrationIntent.putExtra(REGISTRATION_ID_KEY, newRegistrationId);

        registrationIntent.putExtra(RESULT_KEY, REGISTERED);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationIntent);
    }

    /**
     * @see com.amazon.device.messaging.ADMMessageHandlerBase#onUnregistered(String)
     */
    protected void onUnregistered(final String registrationId) {
        // Mirrors onRegistered but reports UNREGISTERED together with the id being dropped.
        Log.i(TAG, "ADMMessageHandler:onUnregistered");
        Intent registrationIntent = new Intent();
        registrationIntent.setAction(REGISTRATION_ACTION);
        registrationIntent.putExtra(REGISTRATION_ID_KEY, registrationId);

        registrationIntent.putExtra(RESULT_KEY, UNREGISTERED);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationIntent);
    }

    /**
     * @see com.amazon.device.messaging.ADMMessageHandlerBase#onRegistrationError(String)
     */
    protected void onRegistrationError(final String error) {
        // Error broadcasts carry no registration id, only RESULT_KEY set to ERROR; the error text
        // goes to the log alone.
        Log.e(TAG, "ADMMessageHandler:onRegistrationError " + error);
        Intent registrationIntent = new Intent();
        registrationIntent.setAction(REGISTRATION_ACTION);

        registrationIntent.putExtra(RESULT_KEY, ERROR);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationIntent);
    }

    /**
     * Rebuilds the map the checksum covers: every extra except the received checksum itself and
     * collapse_key, each read as a string.
     */
    private void verifyMD5Checksum(final Bundle extras) {
        final Set<String> keySet = extras.keySet();
        final Map<String, String> hashMap = new HashMap<String, String>();
        for (String key : keySet) {
            if (!(key.equals("adm_message_md5") || key.equals("collapse_key"))) {
                hashMap.put(key, extras.getString(key));
            }
        }

        // Initialize the MD5 utility
        final ADMMD5ChecksumCalculator checksumCalculator = new ADMMD5ChecksumCalculator();
        String appMd5 = checksumCalculator.calculateChecksum(hashMap);
        Log.i(TAG, "ADMMessageHandler:onMessage App md5: " + appMd5);
        String admMd5 = extras.getString("adm_message_md5");
        Log.i(TAG, "ADMMessageHandler:onMessage ADM md5: " + admMd5);
        // Both sums are trimmed before comparing so surrounding whitespace does not cause a
        // mismatch; a mismatch only logs a warning and returns.
        if (!admMd5.trim().equals(appMd5.trim())) {
            Log.w(TAG, "ADMMessageHandler:onMessage MD5 checksum verification failure. Message received with errors");
        }
    }

    /**
     * Class extends ADMMessageReceiver to receive ADM messages in a
     * background handler thread.
     */
    public static class MessageAlertReceiver extends ADMMessageReceiver {

        /**
         * Passes ADMMessageHandler to the ADM receiver base so the messages it receives are handed
         * to this handler service.
         */
        public MessageAlertReceiver() {
            super(ADMMessageHandler.class);
        }
    }
}
