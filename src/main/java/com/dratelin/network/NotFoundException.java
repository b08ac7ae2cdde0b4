package com.dratelin.network;

/**
 * Exception thrown when a requested resource could not be found on the server
 */
public class NotFoundException extends NetworkApiException {

    static final long serialVersionUID = 8053636880292137978L;

    public NotFoundException() {
    }

    public NotFoundException(Throwable cause) {
        super(cause);
    }
}
