package com.dratelin.network;

/**
 * Representation of a failed operation or task.
 */
public class FailureOutcome implements Outcome {

    private Exception exception;

    public FailureOutcome(Exception exception) {
        this.exception = exception;
    }

    /**
     * Get the exception that caused the failure outcome
     *
     * @return the exception that caused the failure
     */
    public Exception getException() {
        return exception;
    }

    /**
     * Determine if the failure originated from a NotFoundException.
     *
     * @return True if the failure originated from a NotFoundException.
     */
    public boolean isNotFound() {
        return exception instanceof NotFoundException;
    }
}
