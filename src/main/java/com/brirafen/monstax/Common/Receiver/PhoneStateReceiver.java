/*
 * Turns telephony call-state changes into the app's own broadcasts. The first broadcast this
 * receiver gets registers a static PhoneStateListener, which maps idle, ringing and off-hook
 * states to three custom actions and sends them through the context of that first broadcast; the
 * receiver itself only logs outgoing calls.
 */
package com.brirafen.monstax.Common.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class PhoneStateReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "PhoneStateReceiver";
    private static PhoneStateListener listener; // registered once for the app's lifetime

    @Override
    public void onReceive(Context context, Intent intent) {

        // The first broadcast registers the one listener; later ones add none, so every call
        // state change is rebroadcast once.
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (listener == null) telephony.listen(listener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // A fresh intent per change carries only the action; the incoming number is not
                // forwarded, and any other state sends nothing.
                Intent intent = new Intent();
                if (state == TelephonyManager.CALL_STATE_IDLE) {
                    Log.i(LOG_TAG, "IDLE");
                    intent.setAction("com.brirafen.monstax.ble.scan0000.ACTION_CALL_STATE_IDLE");
                    // The context used is the one from the first onReceive, held by the listener
                    // for as long as it stays registered.
                    context.sendBroadcast(intent);

                } else if (state == TelephonyManager.CALL_STATE_RINGING) {
                    Log.i(LOG_TAG, "RINGING");
                    intent.setAction("com.brirafen.monstax.ble.scan0000.ACTION_CALL_STATE_RINGING");
                    context.sendBroadcast(intent);

                } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    Log.i(LOG_TAG, "OFFHOOK");
                    intent.setAction("com.brirafen.monstax.ble.scan0000.ACTION_CALL_STATE_OFFHOOK");
                    context.sendBroadcast(intent);
                }
            }
        }, PhoneStateListener.LISTEN_CALL_STATE);

        String action = intent.getAction();
        // Only the outgoing-call action is checked here; any other action ends after the listener
        // setup above.
        if (action.equals("android.intent.action.NEW_OUTGOING_CALL")) {
            // 발신 상태
            Log.i(LOG_TAG, "out");

        }
    }
}
