/*
 * Signals whether initialization succeeded or failed; neither path carries any detail.
 */
package com.jaltevia.callback;

public interface InitCB {
    void onInitSuccess();
    void onInitFailed();
}
