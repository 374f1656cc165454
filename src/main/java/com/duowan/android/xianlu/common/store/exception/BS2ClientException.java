package com.duowan.android.xianlu.common.store.exception;

/**
 * Client side created exception when unexpected error happened, can be any
 * error in client library.
 */
public class BS2ClientException extends RuntimeException {

    /**
     * Keep this value fixed so serialized instances stay compatible.
     */
    private static final long serialVersionUID = 1640866180814519883L;

    /**
     * Defaults to true. Code raising an error that must not be retried has to clear it explicitly.
     */
    private boolean retryable = true;

    public BS2ClientException(String message) {
        super(message);
    }

    public BS2ClientException(String message, Throwable cause) {
        super(message, cause);
    }

    public BS2ClientException(Throwable cause) {
        super(cause);
    }

    public boolean isRetryable() {
        return retryable;
    }

    public void setRetryable(boolean retryable) {
        this.retryable = retryable;
    }

}
