package com.dorvofen.core.exceptions;

/**
 * A payload could not be encrypted.
 */
public class EncryptionException extends Exception {

    private static final long serialVersionUID = 5306514624389915212L;

    public EncryptionException(String message, Throwable cause) {
        super(message, cause);
    }
}
