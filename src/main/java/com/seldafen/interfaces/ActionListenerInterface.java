/*
 * Callback pair marking when an action starts and when it ends, with a success flag.
 */
package com.seldafen.interfaces;

public interface ActionListenerInterface {
    void actionStarted();

    void actionDone(boolean success);
}
