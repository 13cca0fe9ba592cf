/*
 * Hands back a single int count through its one method.
 */
package com.jaltevia.callback;

public interface CSUnReadCountCB {
    void onResult(int count);
}
