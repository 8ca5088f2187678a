package com.chat.selfmsxflib.mvp;

/**
 * The view side of an MVP contract; its presenter is handed in once made.
 */
public interface BaseView<P> {

    void setPresneter(P presenter);
}
