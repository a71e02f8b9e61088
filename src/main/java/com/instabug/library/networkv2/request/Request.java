/*
 * Describes one backend call as a value assembled step by step. The nested Builder collects the
 * method, endpoint, type, file and parameters, and build passes the builder to the private
 * constructor, which reads each field once. Callers then read the call back through the getters,
 * and Callbacks reports either a T response or an E error.
 */
package com.instabug.library.networkv2.request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A request to the SDK's backend: its method, its endpoint (appended to the backend's base URL),
 * and either JSON parameters or a file to upload.
 */
public class Request {

    /**
     * Told the outcome of a request.
     */
    public interface Callbacks<T, E> {
        void onSucceeded(T response);

        void onFailed(E error);
    }

    private final String method;
    private final String url;
    private final int type;
    private final FileToUpload fileToUpload;
    private final List<RequestParameter<?>> parameters;

    private Request(Builder builder) {
        method = builder.method;
        url = builder.url;
        type = builder.type;
        fileToUpload = builder.fileToUpload;
        // The list is a read-only view of the builder's own list, not a copy, so parameters added
        // to the same builder after build also show up here.
        parameters = Collections.unmodifiableList(builder.parameters);
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public int getType() {
        return type;
    }

    public FileToUpload getFileToUpload() {
        return fileToUpload;
    }

    public List<RequestParameter<?>> getParameters() {
        return parameters;
    }

    public static class Builder {
        /**
         * A request goes out as GET unless method is called; url and fileToUpload stay null and
         * type stays 0 unless set.
         */
        private String method = "GET";
        private String url;
        private int type;
        private FileToUpload fileToUpload;
        private final List<RequestParameter<?>> parameters = new ArrayList<>();

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder type(int type) {
            this.type = type;
            return this;
        }

        public Builder fileToUpload(FileToUpload fileToUpload) {
            this.fileToUpload = fileToUpload;
            return this;
        }

        public Builder addParameter(RequestParameter<?> parameter) {
            parameters.add(parameter);
            return this;
        }

        public Request build() {
            return new Request(this);
        }
    }
}
