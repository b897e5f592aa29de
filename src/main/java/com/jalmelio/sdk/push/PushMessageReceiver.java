/*
 * Receives the in-app broadcast carrying a push message, rebuilds the PushMessage from the intent
 * extras and hands it to onMessage, which subclasses override.
 */
package com.jalmelio.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * AndroidManifest中注册Receiver自己处理 PushMessage 即可
 */
public class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.jalmelio.sdk.push.message";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION.equals(intent.getAction())) {
            Log.d("pushdebug", "PushMessageReceiver==intent=" + intent.toString());
            Log.d("com.jalmelio.sdk.push", intent.toString());
            PushMessage message = PushMessage.fromBundle(intent.getExtras());
            onMessage(context, message);
        }
    }

    /**
     * Does nothing by default; a subclass registered in the manifest does the handling.
     */
    protected void onMessage(Context context, PushMessage message) {

    }
}
