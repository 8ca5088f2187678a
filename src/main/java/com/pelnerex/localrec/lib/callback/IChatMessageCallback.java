/*
 * Single-method listener receiving a message string together with its key.
 */
package com.pelnerex.localrec.lib.callback;

public interface IChatMessageCallback {

    void onMessageReceived(String key, String message);
}
