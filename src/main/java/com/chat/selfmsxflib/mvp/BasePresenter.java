package com.chat.selfmsxflib.mvp;

/**
 * The presenter side of an MVP contract.
 */
public interface BasePresenter {

    void init();
}
