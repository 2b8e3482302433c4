/*
 * Generic callback: onComplete with data, or onError with a code and message.
 */
package com.renralix.gamesdk;

public interface RenralixCallback<T> {
    void onComplete(T data);

    void onError(int code, String msg);
}
