package com.pelnerex.localrec.lib.callback;

import android.graphics.Bitmap;

import cn.tee3.avd.Device;
import cn.tee3.avd.User;

import java.util.List;

/**
 * Room events and UI requests sent to the hosting screen; users and device statuses use the
 * cn.tee3.avd types.
 */
public interface RoomCallback {
    /**
     * 关闭视频监听
     */
    void ChatLinkCloseListening();

    /**
     * 打开麦克风
     */
    void micropOpened();

    /**
     * 关闭麦克风
     */
    void micropClosed();

    /**
     * 视频通话结束
     */
    void videoFinish();

    /**
     * 发送消息更新选择UI
     *
     * @param userId  用户id
     * @param message 消息
     */
    void sendChatMsgUI(String userId, String message);

    /**
     * 横屏模式
     */
    void setLandscape();

    /**
     * 竖屏模式
     */
    void setPortrait();

    /**
     * 展示签名dialog
     */
    void showSignatureDialog();

    /**
     * 签名完成
     *
     * @param bitmap
     */
    void onSignatureDone(Bitmap bitmap);

    /**
     * 进入会议
     *
     * @param userInfo
     */
    void onSuccessEnter(List<User> userInfo);

    /**
     * 用户加入到会议
     *
     * @param user
     */
    void onUserJoin(User user);

    /**
     * 用户离开会议
     *
     * @param user
     */
    void onUserLeave(User user);

    /**
     * 画质形态切换通知
     *
     * @param streamType
     */
    void onStreamSwitch(int streamType);

    /**
     * 麦克风状态通知
     */
    void onMicrophoneStatusNotify(Device.DeviceStatus eStatus, String supportType);

    /**
     * 房间消息
     */
    void sendRoomMsg(String data, String attr, int type, boolean all, String receiver);

    /**
     * Carries no event details; it only signals that a network event occurred.
     */
    void onNetworkEvent();
}
