/*
 * Abstract base whose every method is an empty no-op, so a subclass overrides only the room,
 * media-playback, user, microphone, connection and error events it cares about and silently
 * ignores the rest. Being abstract, it cannot be instantiated directly; callers supply a named or
 * anonymous subclass.
 */
package com.pelnerex.localrec.lib.callback;

import cn.tee3.avd.MAudio;

public abstract class IChatEventHandler {
    public void onRoomSuccess(String roomid, int strError, int time) {
    }

    public void onMediaPlayProgressNotify(int position) {
    }

    public void onMediaPlayNotify(String event, String resourceId, String type, int percent) {
    }

    public void onOverTime() {
    }

    public void onUserInfoUpdated(int uid, String user_id) {
    }

    public void onRetryRoomCallback(String string) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onLeaveRoom(String string) {
    }

    public void onUserOffline(int uid, int s) {
    }

    public void onAudioLevelMonitorNotify(MAudio.AudioInfo info) {
    }

    public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
    }

    public void onConnectionStateChanged(int state, int reason) {
    }

    /**
     * The first argument is typed as plain Object, so an override must cast it to whatever type
     * the caller actually passes.
     */
    public void onMicrophoneStatusNotify(Object object, String trigger) {
    }

    public void onOpenMicrophoneResult(int resultCode) {
    }

    public void onCloseMicrophoneResult(int resultCode) {
    }

    public void onError(int error) {
    }
}
