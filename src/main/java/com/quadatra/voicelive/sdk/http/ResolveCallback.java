/*
 * Callback for an asynchronous result: onResult delivers the value, and onError delivers the
 * exception that prevented it.
 */
package com.quadatra.voicelive.sdk.http;

public interface ResolveCallback<T> {
    void onResult(T t);

    void onError(Exception e);
}
