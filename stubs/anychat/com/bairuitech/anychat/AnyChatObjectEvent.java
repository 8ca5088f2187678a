// Stand-in for the AnyChat SDK (see AnyChatBaseEvent.java).
package com.bairuitech.anychat;

/** Business-object events (queues, agents); the stand-in has none to report. */
public interface AnyChatObjectEvent {
    void OnAnyChatObjectEvent(int dwObjectType, int dwObjectId, int dwEventType, int dwParam1, int dwParam2,
                              int dwParam3, int dwParam4, String strParam);
}
