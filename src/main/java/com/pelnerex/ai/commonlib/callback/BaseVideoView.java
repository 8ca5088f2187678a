/*
 * Declares the contract a video view implements, pairing getters with setters for seat-suspend and
 * start-record flags alongside display, microphone and release operations.
 */
package com.pelnerex.ai.commonlib.callback;

public interface BaseVideoView {
    void ScalingType();

    void release();

    boolean isSeatSuspend();

    void setSeatSuspend(boolean seatSuspend);

    void setMicState(boolean open);

    boolean getStartRecord();

    void setStartRecord(boolean startRecord);

    void showOtherView(boolean isHaveSign);

    void showOtherView(boolean isHaveSign, boolean isHide);

    void setRoleInfo(String roleInfo);
}
