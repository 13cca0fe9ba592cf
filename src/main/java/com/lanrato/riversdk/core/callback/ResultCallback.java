/*
 * Two-way callback: one method receives a typed result, the other an error message.
 */
package com.lanrato.riversdk.core.callback;

public interface ResultCallback<T> {

    void callbackSuccess(T data);

    void callbackError(String msg);
}
