// Stand-in for the AnyChat SDK (com.bairuitech.anychat), a commercial media-server client that no
// registry serves: only the members the app calls. AnyChatCoreSDK.java says what it does.
package com.bairuitech.anychat;

/** Connection, login and room events, delivered on the main thread. */
public interface AnyChatBaseEvent {
    void OnAnyChatConnectMessage(boolean bSuccess);

    void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode);

    void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode);

    void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId);

    void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter);

    void OnAnyChatLinkCloseMessage(int dwErrorCode);
}
