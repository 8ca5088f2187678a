package com.pelnerex.ai.commonlib.mvp;

/**
 * The view side of an MVP contract, driven by a presenter of type T: the loading state and the
 * outcome of each named call.
 */
public interface BaseView<T> {
    void showLoading();

    void hideLoading();

    void onSuccess(String apiName, String message);

    void onError(String apiName, Throwable error);
}
