/*
 * Bundles what one callable request needs: the callable, its input, the result callback, the
 * container class used for decoding, and three options read by ServerFunctions for loading
 * tracking and error routing.
 */
package services;

import services.model.input.BaseInput;
import services.model.output.containers.BaseContainerOutput;

public class ServiceParameters<K, T extends BaseContainerOutput<K>> {

    /**
     * Leaves loadingEnabled and postErrorMessage true and errorHandler null.
     */
    public ServiceParameters(Callables callable,
                      BaseInput baseInput,
                      ObjectInterface<K> objectInterface,
                      Class<T> tClass){
        this.callable = callable;
        this.baseInput = baseInput;
        this.objectInterface = objectInterface;
        this.tClass = tClass;
    }

    public ServiceParameters(Callables callable,
                      BaseInput baseInput,
                      ObjectInterface<K> objectInterface,
                      Class<T> tClass,
                      ServiceParametersBuilder serviceParametersBuilder){
        this.callable = callable;
        this.baseInput = baseInput;
        this.objectInterface = objectInterface;
        this.tClass = tClass;
        // Copies every option from the builder; the builder's setters take primitives, so both
        // flags stay non-null when unboxed.
        this.errorHandler = serviceParametersBuilder.errorHandler;
        this.loadingEnabled = serviceParametersBuilder.loadingEnabled;
        this.postErrorMessage = serviceParametersBuilder.postErrorMessage;
    }

    /**
     * The fields are package-private and ServerFunctions reads them directly.
     */
    Boolean loadingEnabled = true;
    Boolean postErrorMessage = true;
    Callables callable;
    BaseInput baseInput;
    ObjectInterface<K> objectInterface;
    Class<T> tClass;
    /**
     * Used only when postErrorMessage is false.
     */
    ObjectInterface<Exception> errorHandler;

    /**
     * Each setter returns the same builder so calls can be chained; its defaults match the
     * four-argument constructor.
     */
    public static class ServiceParametersBuilder {
        private Boolean loadingEnabled = true;
        private Boolean postErrorMessage = true;
        private ObjectInterface<Exception> errorHandler;

        public ServiceParametersBuilder setErrorHandler(ObjectInterface<Exception> errorHandler){
            this.errorHandler = errorHandler;
            return this;
        }

        public ServiceParametersBuilder setLoadingEnabled(boolean loadingEnable){
            this.loadingEnabled = loadingEnable;
            return this;
        }

        public ServiceParametersBuilder setPostErrorMessage(boolean postErrorMessage) {
            this.postErrorMessage = postErrorMessage;
            return this;
        }
    }
}
