package com.dratelin.network;

/**
 * Exception thrown when the SDK didn't properly authorize requests to the Api
 */
public class UnauthorizedException extends NetworkApiException {

    static final long serialVersionUID = -2964573525019354849L;

    public UnauthorizedException() {
    }

    public UnauthorizedException(Throwable cause) {
        super(cause);
    }
}
