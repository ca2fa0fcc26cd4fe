/*
 * Holds a task's outcome as one of three statuses with optional data, message and throwable, built
 * through the success, error and loading factories. handler passes the status to an
 * OnStateChangeListener, and equals and hashCode compare all four fields.
 */
package com.ralranix.agri.operation.base.util.executor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The state of a task as a LiveData value: loading, success with its data, or error with a
 * message and the throwable.
 */
public class Resource<T> {

    public enum Status {
        SUCCESS, ERROR, LOADING
    }

    @NonNull
    public final Status status;

    @Nullable
    public final String message;

    @Nullable
    public final T data;

    @Nullable
    public final Throwable error;

    public Resource(@NonNull Status status, @Nullable T data, @Nullable String message, @Nullable Throwable error) {
        this.status = status;
        this.data = data;
        this.message = message;
        this.error = error;
    }

    public static <T> Resource<T> success(@Nullable T data) {
        return new Resource<>(Status.SUCCESS, data, null, null);
    }

    public static <T> Resource<T> error(String msg, @Nullable T data, @Nullable Throwable error) {
        return new Resource<>(Status.ERROR, data, msg, error);
    }

    public static <T> Resource<T> loading(@Nullable T data) {
        return new Resource<>(Status.LOADING, data, null, null);
    }

    /**
     * Hands the state to the listener method that matches it.
     */
    public void handler(OnStateChangeListener<T> listener) {
        // Exactly one listener method runs per call. LOADING does not pass its data to the
        // listener, and a null listener throws NullPointerException.
        switch (status) {
            case SUCCESS:
                listener.onSuccess(data);
                break;
            case ERROR:
                listener.onError(message, error);
                break;
            case LOADING:
                listener.onLoading();
                break;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Resource<?> resource = (Resource<?>) o;
        if (status != resource.status) {
            return false;
        }
        if (message != null ? !message.equals(resource.message) : resource.message != null) {
            return false;
        }
        if (error != null ? !error.equals(resource.error) : resource.error != null) {
            return false;
        }
        // Null fields equal only null. Two ERROR resources with the same message but different
        // throwable instances are unequal, since Throwable compares by identity.
        return data != null ? data.equals(resource.data) : resource.data == null;
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal resources get equal hash
        // codes.
        int result = status.hashCode();
        result = 31 * result + (message != null ? message.hashCode() : 0);
        result = 31 * result + (data != null ? data.hashCode() : 0);
        result = 31 * result + (error != null ? error.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The throwable is left out of the text.
        return "Resource{status=" + status + ", message='" + message + "', data=" + data + '}';
    }

    public interface OnStateChangeListener<T> {
        void onSuccess(T data);

        void onError(String msg, Throwable error);

        void onLoading();
    }
}
