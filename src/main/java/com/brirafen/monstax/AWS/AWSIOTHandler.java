/*
 * Connects to the MQTT broker named in Constants on a background thread, subscribes to the
 * light-show topic, and hands each message payload as text to the AWSIOTEventCallback on the main
 * thread. The client is stored in mClient only after connecting and subscribing both succeed. A
 * failed start therefore leaves disconnectMqtt nothing to close.
 */
package com.brirafen.monstax.AWS;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.brirafen.monstax.Base.Constants;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * Follows the concert light-show channel: an MQTT topic whose messages are handed, as text, to
 * the callback on the main thread.
 */
public class AWSIOTHandler {
    private static final String TAG = "AWSIOTHandler";

    private final AWSIOTEventCallback mCallback;
    /**
     * Bound to the main looper, so the callback always runs on the UI thread, whichever Paho
     * thread received the message.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because the background thread of startIoT writes it while disconnectMqtt may read
     * it from another thread.
     */
    private volatile MqttClient mClient;

    public AWSIOTHandler(AWSIOTEventCallback callback) {
        mCallback = callback;
    }

    public void startIoT(Context context) {
        // MqttClient.connect blocks until the broker answers, so it must not run on the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MqttClient client = new MqttClient(Constants.IOT_BROKER_URL, MqttClient.generateClientId(), new MemoryPersistence());
                    client.setCallback(new MqttCallback() {
                        @Override
                        public void connectionLost(Throwable cause) {
                            Log.d(TAG, "connection lost");
                        }

                        @Override
                        public void messageArrived(String topic, MqttMessage message) {
                            // Decodes the payload bytes with the platform's default charset.
                            final String text = new String(message.getPayload());
                            // The text is copied into a final local before posting, so the
                            // Runnable reads the decoded string rather than the Paho message.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mCallback.onEvent(text);
                                }
                            });
                        }

                        @Override
                        public void deliveryComplete(IMqttDeliveryToken token) {
                        }
                    });
                    MqttConnectOptions options = new MqttConnectOptions();
                    // A clean session keeps no subscriptions or queued messages on the broker from
                    // one connection to the next.
                    options.setCleanSession(true);
                    options.setAutomaticReconnect(true);
                    client.connect(options);
                    // QoS 1 is delivery at least once, so the callback can see the same message
                    // more than once.
                    client.subscribe(Constants.IOT_TOPIC, 1);
                    mClient = client;
                } catch (MqttException e) {
                    Log.d(TAG, "connect failed: " + e);
                }
            }
        }).start();
    }

    public void disconnectMqtt() {
        MqttClient client = mClient;
        // The field is cleared before disconnecting, so a second call finds null and returns at
        // once.
        mClient = null;
        if (client == null) return;
        try {
            client.disconnect();
            client.close();
        } catch (MqttException e) {
            Log.d(TAG, "disconnect failed: " + e);
        }
    }
}
