/*
 * Callback contract: parsed success result, error, and the Gson target class.
 */
package com.pelnerex.localrec.lib.net;

public interface ResponseCallback<T> {

    void onResponse(T object);

    void onError(Throwable throwable);

    Class<T> getReturnType();

}
