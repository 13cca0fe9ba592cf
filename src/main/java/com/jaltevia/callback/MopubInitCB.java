/*
 * Receives one result string through onInitResult; no failure path is defined.
 */
package com.jaltevia.callback;

public interface MopubInitCB {
    void onInitResult(String result);
}
