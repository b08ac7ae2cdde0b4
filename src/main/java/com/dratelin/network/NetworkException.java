package com.dratelin.network;

/**
 * Exception thrown when a network error has occurred such as a connection failure or a socket error
 */
public class NetworkException extends BaseNetworkException {

    static final long serialVersionUID = 819724618457745384L;

    public NetworkException() {
    }

    public NetworkException(Throwable cause) {
        super(cause);
    }
}
