package com.dorvofen.core.exceptions;

/**
 * A request was not made because the device is offline.
 */
public class NoInternetException extends Exception {

    private static final long serialVersionUID = -6617290745139911875L;

    public NoInternetException(String message) {
        super(message);
    }
}
