package com.dravitor.android.testing;

import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dravitor.android.broadcasts.ADMMessageHandler;
import com.dravitor.android.utils.amazon.ADMMD5ChecksumCalculator;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push messages as GCM and ADM deliver them to the app's receivers, and the notifications they leave.
 */
public final class PushSupport {
    public static final String GCM_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String ADM_RECEIVE = "com.amazon.device.messaging.intent.RECEIVE";

    private PushSupport() {
    }

    /** Broadcasts a GCM message (received by the manifest's GcmBroadcastReceiver). */
    public static void sendGcm(String other, String alert) {
        Intent intent = new Intent(GCM_RECEIVE).putExtra("other", other).putExtra("alert", alert);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        SignInSupport.idle();
    }

    /**
     * Broadcasts an ADM message with its checksum: the manifest's ADMMessageReceiver starts
     * ADMMessageHandler with it, which runs here.
     */
    public static void sendAdm(String other, String alert) throws Exception {
        Map<String, String> data = new HashMap<String, String>();
        data.put("other", other);
        data.put("alert", alert);
        Intent intent = new Intent(ADM_RECEIVE);
        for (Map.Entry<String, String> entry : data.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        intent.putExtra("adm_message_md5", new ADMMD5ChecksumCalculator().calculateChecksum(data));
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        SignInSupport.idle();
        runAdmHandler();
    }

    /** Runs ADMMessageHandler with the intent ADMMessageReceiver started it with. */
    public static void runAdmHandler() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("ADMMessageReceiver started no service", started);
        assertEquals(ADMMessageHandler.class.getName(), started.getComponent().getClassName());
        ADMMessageHandler handler = Robolectric.buildService(ADMMessageHandler.class, started).create().get();
        // what the IntentService's worker thread does with it: ADMMessageHandlerBase passes a message
        // to onMessage and a registration result to onRegistered
        Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        onHandleIntent.invoke(handler, started);
        SignInSupport.idle();
    }

    public static Notification notification(int id) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(id);
    }

    /** Taps the notification and returns the intent of the activity it opens. */
    public static Intent tap(Notification notification) throws PendingIntent.CanceledException {
        notification.contentIntent.send();
        SignInSupport.idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
