package com.brirafen.monstax.AWS;

/**
 * Receives the text of each light-show message.
 */
public interface AWSIOTEventCallback {
    /**
     * AWSIOTHandler calls this on the main thread, once for each message that arrives.
     */
    void onEvent(String message);
}
