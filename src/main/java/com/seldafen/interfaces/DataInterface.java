/*
 * Callback that delivers a result object together with an ok flag.
 */
package com.seldafen.interfaces;

public interface DataInterface {
    void objectValue(boolean ok, Object objectValue);
}
