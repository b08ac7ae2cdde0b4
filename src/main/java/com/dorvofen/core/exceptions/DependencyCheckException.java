package com.dorvofen.core.exceptions;

/**
 * A module needs a newer core than the one installed.
 */
public class DependencyCheckException extends RuntimeException {

    private static final long serialVersionUID = -2770913391541846352L;

    public DependencyCheckException(String message) {
        super(message);
    }
}
