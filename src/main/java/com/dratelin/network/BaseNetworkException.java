package com.dratelin.network;

/**
 * Base class for all network Api exceptions
 */
public class BaseNetworkException extends RuntimeException {

    public static final long serialVersionUID = 8167167565797867052L;

    public BaseNetworkException() {
    }

    public BaseNetworkException(Throwable cause) {
        super(cause);
    }
}
