package com.dratelin.network;

/**
 * Representation of the outcome of some operation or asynchronous task
 */
public interface Outcome {
}
