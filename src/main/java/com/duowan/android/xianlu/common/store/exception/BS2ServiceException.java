/*
 * Exception for errors the BS2 service reported. It is a subtype of BS2ClientException, so a
 * handler for the client type also catches it.
 */
package com.duowan.android.xianlu.common.store.exception;

/**
 * The request reached the service, but the service (or the token server) answered with an
 * error.
 */
public class BS2ServiceException extends BS2ClientException {

    private static final long serialVersionUID = 1L;

    public enum ErrorType {
        Service
    }

    /**
     * Null unless setErrorType is called; neither constructor sets it.
     */
    private ErrorType errorType;

    public BS2ServiceException(String message) {
        super(message);
    }

    public BS2ServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    public void setErrorType(ErrorType errorType) {
        this.errorType = errorType;
    }
}
