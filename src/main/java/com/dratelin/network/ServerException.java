package com.dratelin.network;

/**
 * Exception thrown when a server side error occurs while serving requests
 */
public class ServerException extends NetworkApiException {

    static final long serialVersionUID = -1542558473084771256L;

    public ServerException() {
    }

    public ServerException(Throwable cause) {
        super(cause);
    }
}
