package com.pelnerex.localrec.lib.callback;

import com.pelnerex.localrec.lib.entity.ChatResult;

/**
 * Login outcome callbacks; errors and completed recordings both arrive as ChatResult.
 */
public interface ILoginCallBack {

    /**
     * 登录成功
     * @param resCode 登录返回的数值
     */
    void onLoginSuccess(int resCode);

    /**
     * 发生错误
     *
     * @param chatResult
     */
    void onError(ChatResult chatResult);

    /**
     * 录制完成
     * @param chatResult
     */
    void onRecordCompleted(ChatResult chatResult);
}
