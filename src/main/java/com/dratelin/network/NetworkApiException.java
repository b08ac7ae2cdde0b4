package com.dratelin.network;

/**
 * Base class for all Api errors
 */
public class NetworkApiException extends BaseNetworkException {

    public static final long serialVersionUID = 7744498325794235471L;

    public NetworkApiException() {
    }

    public NetworkApiException(Throwable cause) {
        super(cause);
    }
}
