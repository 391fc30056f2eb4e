/*
 * Handles incoming push broadcasts by reading the JSON in the "other" extra into a PushInfo with
 * the shared Gson and the display text from the "alert" extra. handleReceive then routes on the
 * push type, but only while an auth token is stored. Approvals and rejections show a patient
 * notification, refill requests show a prescriber notification, failed faxes go to either side by
 * recipient type, and badge updates only change the launcher badge. Notifications use the fixed
 * ids REFILL_KEY, APPROVAL_KEY and FAX_KEY, so a new push of the same kind replaces the one still
 * showing. The injected notification manager, preferences and badge helper must be set before
 * handleReceive runs.
 */
package com.dravitor.android.broadcasts;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dravitor.android.R;
import com.dravitor.android.broadcasts.models.PushInfo;
import com.dravitor.android.ui.patient.PatientMainActivity;
import com.dravitor.android.ui.prescriber.PrescriberMainActivity;
import com.dravitor.android.utils.BadgeCountUtil;
import com.dravitor.android.utils.GsonUtil;
import com.dravitor.android.utils.PreferenceUtil;
import com.google.gson.Gson;
import com.google.inject.Inject;

import roboguice.receiver.RoboBroadcastReceiver;

@SuppressWarnings("ALL")
public class GcmBroadcastReceiver extends RoboBroadcastReceiver {
    public final String TAG = GcmBroadcastReceiver.class.getSimpleName();
    /**
     * Names of the two extras read from the incoming push intent: the alert text and the JSON
     * payload.
     */
    public static final String ALERT_KEY = "alert";
    public static final String EXTRAS_KEY = "other";

    /**
     * Extra keys written onto the intents that open the main activities, so those screens can tell
     * which notification launched them.
     */
    public static final String FROM_REFILL_KEY = "from_refill";
    public static final String FROM_PRESCRIPTION_KEY = "from_prescription";
    public static final String FROM_FAX_KEY = "from_fax";
    public static final String DOCTOR_ID = "doctor_id";
    public static final String PATIENT_ID = "patient_id";
    public static final String PRESCRIPTION_ID = "prescription_id";
    public static final String BADGE_COUNT = "badge_count";

    public static final String PUSH_TITLE_PATIENT = "MedApp Patient";
    public static final String PUSH_TITLE_PRESCRIBER = "MedApp Prescriber";

    /**
     * Each value serves as both the PendingIntent request code and the NotificationManager id for
     * its kind of notification.
     */
    public static final Integer REFILL_KEY = 42;
    public static final Integer APPROVAL_KEY = 43;
    public static final Integer FAX_KEY = 44;

    // Gather the message type from the JSON (action param)
    public static final String REFILL_MESSAGE_KEY = "refill.requested";
    public static final String BADGE_UPDATE = "badge.update";
    public static final String PRESCRIPTION_APPROVED = "prescription.approved";
    public static final String PRESCRIPTION_REJECTED = "prescription.rejected";
    public static final String FAX_FAILED = "fax.failed";

    @Inject
    private NotificationManager mNotificationManager;

    @Inject
    private PreferenceUtil mPreferenceUtil;

    @Inject
    private BadgeCountUtil mBadgeCountUtil;


    @Override
    public void handleReceive(Context context, Intent intent) {
        Log.i(TAG, "Push Received.");

        Gson gson = GsonUtil.getGson();
        // If the "other" extra is absent, Gson returns null for a null string, and the pushInfo
        // check below then drops the push.
        String other = intent.getExtras().getString(EXTRAS_KEY);
        PushInfo pushInfo = gson.fromJson(other, PushInfo.class);
        String alert = intent.getExtras().getString(ALERT_KEY);

        // Without a stored auth token, no notification is shown and no badge is changed, whatever
        // the push type.
        if (mPreferenceUtil.getAuthToken() != null && pushInfo != null) {
            String action = pushInfo.getType();
            if (action != null) {
                if (PRESCRIPTION_APPROVED.equals(action)) {
                    // Ids are compared with intValue() rather than ==, so boxed Integers above the
                    // small cached range still match. For example, a push for patient 17 shows
                    // when the stored id is 17 and is ignored when it is 18.
                    if (pushInfo.getPatientId() != null && pushInfo.getPatientId().intValue() == mPreferenceUtil.getPatientId().intValue()) {
                        setUpPrescriptionNotification(pushInfo, context, alert);
                    }
                } else if (REFILL_MESSAGE_KEY.equals(action)) {
                    // Refill notices show only when the push's doctor id equals the stored doctor
                    // id.
                    if (pushInfo.getDoctorId() != null && pushInfo.getDoctorId().intValue() == mPreferenceUtil.getDoctorId().intValue()) {
                        setUpRefillNotification(pushInfo, context, alert);
                    }
                } else if (FAX_FAILED.equals(action)) {
                    // Only the exact string "prescriber" goes to the prescriber variant. Any other
                    // value, including null, falls through to the patient variant.
                    if("prescriber".equals(pushInfo.getRecipientType())) {
                        setUpFailedFaxNotificationForPrescriber(pushInfo, context, alert);
                    } else {
                        setUpFailedFaxNotificationForPatient(pushInfo, context, alert);
                    }

                } else if (BADGE_UPDATE.equals(action)) {
                    // Badge updates skip the patient and doctor id checks that the other types
                    // apply.
                    showBadgeCount(pushInfo, context);
                } else if (PRESCRIPTION_REJECTED.equals(action)) {
                    // Rejections reuse the patient notification and its APPROVAL_KEY slot, so a
                    // rejection replaces an approval still showing. Like approvals, they show only
                    // for the stored patient.
                    if (pushInfo.getPatientId() != null && pushInfo.getPatientId().intValue() == mPreferenceUtil.getPatientId().intValue()) {
                        setUpPrescriptionNotification(pushInfo, context, alert);
                    }
                }
            }
        }
    }

    private void setUpRefillNotification(PushInfo pushInfo, Context context, String message) {
        Intent newIntent = new Intent(context, PrescriberMainActivity.class);
        newIntent.putExtra(FROM_REFILL_KEY, true);
        // The id is sent as a String built by concatenation, so a null id arrives as the text
        // "null".
        newIntent.putExtra(DOCTOR_ID, "" + pushInfo.getDoctorId());

        // FLAG_UPDATE_CURRENT swaps the extras of an existing matching PendingIntent, so tapping
        // an older refill notice still opens the newest doctor id.
        PendingIntent pIntent = PendingIntent.getActivity(context, REFILL_KEY, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.drawable.android_icon_teal)
                .setContentTitle(PUSH_TITLE_PRESCRIBER)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(message))
                .setContentText(message)
                .setContentIntent(pIntent);

        // Priority and build() are used from Jelly Bean on. Older releases take the deprecated
        // getNotification() path without a priority.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setPriority(Notification.PRIORITY_MAX);
            mNotificationManager.notify(REFILL_KEY, builder.build());
        } else {
            mNotificationManager.notify(REFILL_KEY, builder.getNotification());
        }
    }

    private void setUpPrescriptionNotification(PushInfo pushInfo, Context context, String message) {
        Intent newIntent = new Intent(context, PatientMainActivity.class);
        // Request code 0 and an intent with no extras, so the patient screen opens without knowing
        // which prescription triggered it.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0,
                newIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.drawable.android_icon)
                .setContentTitle(PUSH_TITLE_PATIENT)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(message))
                .setContentText(message)
                .setContentIntent(pIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setPriority(Notification.PRIORITY_MAX);
            // Shared with rejections through handleReceive, so only the latest prescription
            // decision stays visible.
            mNotificationManager.notify(APPROVAL_KEY, builder.build());
        } else {
            mNotificationManager.notify(APPROVAL_KEY, builder.getNotification());
        }
    }
    private void setUpFailedFaxNotificationForPatient(PushInfo pushInfo, Context context, String message) {
        Intent newIntent = new Intent(context, PatientMainActivity.class);
        newIntent.putExtra(FROM_FAX_KEY, true);
        newIntent.putExtra(PRESCRIPTION_ID, "" + pushInfo.getPrescriptionId());

        // Shares its request code with the prescriber fax PendingIntent. The intents target
        // different activities, so they stay separate PendingIntents.
        PendingIntent pIntent = PendingIntent.getActivity(context, FAX_KEY, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.drawable.android_icon)
                .setContentTitle(PUSH_TITLE_PATIENT)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(message))
                .setContentText(message)
                .setContentIntent(pIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setPriority(Notification.PRIORITY_MAX);
            // Both fax variants notify under FAX_KEY, so a patient fax notice replaces a
            // prescriber one on the same device, and the other way round.
            mNotificationManager.notify(FAX_KEY, builder.build());
        } else {
            mNotificationManager.notify(FAX_KEY, builder.getNotification());
        }
    }
    private void setUpFailedFaxNotificationForPrescriber(PushInfo pushInfo, Context context, String message) {
        Intent newIntent = new Intent(context, PrescriberMainActivity.class);
        newIntent.putExtra(FROM_FAX_KEY, true);
        newIntent.putExtra(PRESCRIPTION_ID, "" + pushInfo.getPrescriptionId());

        PendingIntent pIntent = PendingIntent.getActivity(context, FAX_KEY, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.drawable.android_icon_teal)
                .setContentTitle(PUSH_TITLE_PRESCRIBER)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(message))
                .setContentText(message)
                .setContentIntent(pIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setPriority(Notification.PRIORITY_MAX);
            mNotificationManager.notify(FAX_KEY, builder.build());
        } else {
            mNotificationManager.notify(FAX_KEY, builder.getNotification());
        }
    }

    /**
     * Stores the count in preferences first, then updates the launcher badge. For example, 3 is
     * stored and the badge is set to 3, while 0 is stored and the badge is cleared. A null count
     * changes nothing.
     */
    private void showBadgeCount(PushInfo pushInfo, Context context) {
        Integer badgeCount = pushInfo.getBadgeCount();
        if (badgeCount != null) {
            mPreferenceUtil.setBadgeCount(badgeCount);
            if (badgeCount == 0) {
                mBadgeCountUtil.clearBadge(context);
            } else {
                mBadgeCountUtil.setBadge(context, badgeCount);
            }
        }
    }
}
