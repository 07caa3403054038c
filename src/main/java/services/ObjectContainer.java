package services;

/**
 * Holds one value that lambdas can read and replace.
 */
public class ObjectContainer<T> {

    private volatile T object;

    public T getObject() {
        return object;
    }

    public void setObject(T object) {
        this.object = object;
    }
}
