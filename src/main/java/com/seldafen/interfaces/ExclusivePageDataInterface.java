/*
 * Page content contract in which setupContent takes a response. By default prepareData reports
 * success with null, and refreshOnlyOnCreate returns false.
 */
package com.seldafen.interfaces;

public interface ExclusivePageDataInterface {
    void setupContent(Object response);

    default void prepareData(DataInterface dataInterface) {
        dataInterface.objectValue(true, null);
    }

    default boolean refreshOnlyOnCreate() {
        return false;
    }
}
