/*
 * Generic result listener: onComplete gets the typed result, and onError gets a code and a
 * message.
 */
package com.selteto.common;

public interface WelneViaListener<T> {
    void onComplete(T result);

    void onError(int code, String msg);
}
