/*
 * Wraps a result as a status together with either data or an error code and message, for callers
 * to branch on through isSuccess, isError and isLoading. The static factories choose the status
 * and which fields are filled, leaving the rest null. All fields are final, so a Resource is not
 * changed after it is built. The throwable field is filled only by the deprecated public
 * constructor, which the deprecated error(Throwable) factory uses.
 */
package com.miralio.project.girlchat.domain;

import androidx.annotation.NonNull;

/**
 * 資料傳回結果的輔助類別
 */
public class Resource<T> {
    public final Status status;
    public final T data;
    public final Integer code;
    public final String message;
    @Deprecated
    public final Throwable throwable;

    /**
     * This constructor and the two below always leave throwable null.
     */
    private Resource(Status status, T data, Integer code, String message) {
        this.status = status;
        this.data = data;
        this.code = code;
        this.message = message;
        this.throwable = null;
    }

    private Resource(Status status, T data, String message) {
        this(status, data, null, message);
    }

    /**
     * The int code is boxed into the Integer field, and data is left null.
     */
    private Resource(Status status, int code, String message) {
        this(status, null, code, message);
    }

    public Resource(Status status, T data, Integer code, String message, Throwable throwable) {
        this.status = status;
        this.data = data;
        this.code = code;
        this.message = message;
        this.throwable = throwable;
    }

    /**
     * Success carries data with a null code and message.
     */
    public static <T> Resource<T> success(@NonNull T data) {
        return new Resource<>(Status.SUCCESS, data, null);
    }

    /**
     * A coded error carries no data; UseCase builds its error results with this factory.
     */
    public static <T> Resource<T> error(int code, String message) {
        return new Resource<>(Status.ERROR, code, message);
    }

    @Deprecated
    public static <T> Resource<T> error(String message, T data) {
        return new Resource<>(Status.ERROR, data, message);
    }

    @Deprecated
    public static <T> Resource<T> error(Throwable throwable) {
        return new Resource<>(Status.ERROR, null,
                null, null, throwable);
    }

    public static <T> Resource<T> loading(T data) {
        return new Resource<>(Status.LOADING, data, null);
    }

    public boolean isSuccess() {
        return status == Status.SUCCESS;
    }

    public boolean isError() {
        return status == Status.ERROR;
    }

    public boolean isLoading() {
        return status == Status.LOADING;
    }

    public enum Status {SUCCESS, ERROR, LOADING}
}
