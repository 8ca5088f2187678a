package com.pelnerex.ai.commonlib.mvp;

/**
 * The view side of an MVP contract, driven by a presenter of type T.
 */
public interface BaseView<T> {
}
