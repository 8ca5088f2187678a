package com.pelnerex.localrec.lib.callback;

import com.pelnerex.localrec.lib.entity.ErrorResult;

/**
 * Reports a call's outcome: JSON text on success, ErrorResult on failure.
 */
public interface IChatResultCallback {
    /**
     * 成功
     * @param json
     */
    void onSuccess(String json);

    /**
     * 失败
     * @param errorResult
     */
    void onFailure(ErrorResult errorResult);
}
