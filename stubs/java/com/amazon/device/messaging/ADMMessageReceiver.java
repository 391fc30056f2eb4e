// Stand-in for com.amazon.device.messaging.ADMMessageReceiver (Amazon Device Messaging): not served by
// Maven Central. Receives the ADM broadcasts (registration results and messages) and starts the
// app's ADMMessageHandlerBase service with them.
package com.amazon.device.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ADMMessageReceiver extends BroadcastReceiver {
    private final Class<? extends ADMMessageHandlerBase> mHandlerClass;

    public ADMMessageReceiver(Class<? extends ADMMessageHandlerBase> handlerClass) {
        mHandlerClass = handlerClass;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(intent);
        serviceIntent.setClass(context, mHandlerClass);
        context.startService(serviceIntent);
    }
}
