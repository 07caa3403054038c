/*
 * Callback that hands one value of type T back to its caller.
 */
package services;

public interface ObjectInterface<T> {
    void objectValue(T objectValue);
}
