package com.dorvofen.core.internal;

import retrofit.client.Client;

/**
 * Gives the HTTP client that replaces the default one of the REST adapters; none is set in the
 * app.
 */
public final class CoreFactory {

    private static CoreFactory mInstance;

    private Client mTestClient;

    private CoreFactory() {
    }

    public static synchronized CoreFactory getInstance() {
        if (mInstance == null) {
            mInstance = new CoreFactory();
        }
        return mInstance;
    }

    public Client getTestClient() {
        return mTestClient;
    }
}
