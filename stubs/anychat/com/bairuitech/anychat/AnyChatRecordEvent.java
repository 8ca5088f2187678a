// Stand-in for the AnyChat SDK (see AnyChatBaseEvent.java).
package com.bairuitech.anychat;

/** Recording and snapshot results; the stand-in records nothing, so it reports none. */
public interface AnyChatRecordEvent {
    void OnAnyChatRecordEvent(int dwUserId, int dwErrorCode, String lpFileName, int dwElapse, int dwFlags,
                              int dwParam, String lpUserStr);

    void OnAnyChatSnapShotEvent(int dwUserId, int dwErrorCode, String lpFileName, int dwFlags, int dwParam,
                                String lpUserStr);
}
