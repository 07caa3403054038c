/*
 * Generic response wrapper pairing a result string with a data payload whose type each subclass
 * fixes.
 */
package services.model.output.containers;

public class BaseContainerOutput<T> {
    public String result;
    public T data;
}
