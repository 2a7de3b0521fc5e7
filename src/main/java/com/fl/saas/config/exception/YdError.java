/*
 * Immutable error value whose code, error type and message are set once in a constructor and
 * afterwards only read. The two-argument forms set errorType to 0, so create(3, "x") carries the
 * same values as new YdError(3, 0, "x"). The create methods only forward to the constructors.
 */
package com.fl.saas.config.exception;

/**
 * An error handed to the ad listeners: a code, an error type and a message.
 */
public class YdError {

    private final int code;
    private final int errorType;
    private final String msg;

    public YdError(int code, String msg) {
        this(code, 0, msg);
    }

    public YdError(int code, int errorType, String msg) {
        this.code = code;
        this.errorType = errorType;
        this.msg = msg;
    }

    public static YdError create(int code, String msg) {
        return new YdError(code, msg);
    }

    public static YdError create(int code, int errorType, String msg) {
        return new YdError(code, errorType, msg);
    }

    public int getCode() {
        return code;
    }

    public int getErrorType() {
        return errorType;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "YdError{code=" + code + ", errorType=" + errorType + ", msg=" + msg + "}";
    }
}
