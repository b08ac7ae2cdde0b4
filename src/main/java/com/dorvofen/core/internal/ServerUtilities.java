package com.dorvofen.core.internal;

import android.content.Context;

import com.dorvofen.core.Config;
import com.dorvofen.core.PwCoreModule;
import com.dorvofen.core.PwLog;
import com.dorvofen.core.exceptions.EncryptionException;
import com.dorvofen.core.exceptions.NoInternetException;

import java.io.IOException;
import java.security.SignatureException;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.Client;

/**
 * Contains methods to help with communicating to the server.
 */
public final class ServerUtilities {

    /**
     * Generate an authentication header for the server.
     * 
     * @param httpMethod The HTTP method to be used.
     * @param jsonParamString The parameter string for the connection.
     * @return The authentication header.
     */
    public static String getAuthenticationHeader(String httpMethod, String jsonParamString) {
        // If signing fails, the header is sent as an empty string.
        String authenticationString = "";

        // Create signature
        Long timeStamp = getTimeStampInSeconds();
        try {
            String digitalSignature = getDigitalSignature(httpMethod, String.valueOf(timeStamp),
                    jsonParamString);
            // Format is accessKey:timestamp:signature. The same timestamp goes into the signed
            // string so the server can recompute the signature.
            authenticationString = getAccessKey() + ":" + timeStamp + ":" + digitalSignature;
        } catch (SignatureException e) {
            e.printStackTrace();
        }

        // Return authentication for header
        return authenticationString;
    }

    public static String getDigitalSignature(String httpMethod, String timeStamp,
            String requestBody) throws SignatureException {
        String signatureString = getSignatureString(httpMethod, timeStamp, requestBody);
        return new Cryptor().hash(signatureString, getSignatureKey());
    }

    /**
     * Gets the current timestamp as the number of seconds from Jan 1, 1970
     * to now, rounded to the nearest second.
     * 
     * @return the timestamp in seconds.
     */
    public static long getTimeStampInSeconds() {
        long millisTime = System.currentTimeMillis();
        // Adding 500 rounds half up: 1700000000500 ms gives 1700000001 s, and 1700000000499 ms
        // gives 1700000000 s.
        return (millisTime + 500) / 1000;
    }

    private static String getAccessKey() {
        String key = PwCoreModule.getInstance().getCoreSession().getSessionData().getAppAccessKey();
        // A null key becomes an empty string, so neither the header nor the signed string contains
        // "null".
        return key == null ? "" : key;
    }

    private static String getSignatureString(String httpMethod, String timeStamp,
            String jsonParamString) {
        // For example "POST&key&1700000001&{...}". The field order is part of what gets signed.
        return httpMethod + "&" + getAccessKey() + "&" + timeStamp + "&" + jsonParamString;
    }

    /**
     * Checks if we have an Internet connection before performing the request.
     * 
     * @throws NoInternetException Throws this exception if we currently do not
     *             have an Internet connection.
     */
    private static void checkInternetAvailability(Context ctx) throws NoInternetException {
        int result = Utils.isInternetAvailable(ctx);
        // Only 0 counts as offline; any other result lets the request proceed.
        if (result == 0) {
            String errorMessage = "Cannot perform request, internet connection not available at this time.";
            throw new NoInternetException(errorMessage);
        }
    }

    private static String getSignatureKey() {
        String key = PwCoreModule.getInstance().getCoreSession().getSignatureKey();
        return key == null ? "" : key;
    }

    /**
     * Fails before building the adapter when offline. The assert lines check only when assertions
     * are enabled.
     */
    public static <T> T getRestService(Context context, String body, final String endpoint, String httpMethod, Class<T> type)
            throws EncryptionException, IOException, NoInternetException {
        assert type != null;
        checkInternetAvailability(context);

        RestAdapter adapter = getRestAdapter(body, endpoint, httpMethod);

        return adapter.create(type);
    }

    private static RestAdapter.Builder getRestAdapterBuilder(final String body,
            final String endpoint, final String httpMethod) {
        assert body != null;
        assert endpoint != null;
        assert httpMethod != null;

        PwLog.d(ServerUtilities.class.getSimpleName(), "getRestAdapterBuilder no TTL | " + httpMethod
                + " | " + endpoint);

        return new RestAdapter.Builder()
                .setLogLevel(Config.DEBUG ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                .setEndpoint(endpoint).setRequestInterceptor(new RequestInterceptor() {
                    // Runs per request, so each call gets a fresh timestamp and signature. It
                    // signs the body passed when the adapter was built.
                    @Override
                    public void intercept(RequestFacade requestFacade) {
                        // Identifies the request to the server
                        requestFacade.addHeader("X-Auth", getAuthenticationHeader(httpMethod, body));
                        // Send an empty Accept-Encoding header
                        requestFacade.addHeader("Accept-Encoding", "");
                    }
                });

    }

    private static RestAdapter getRestAdapter(String body, final String endpoint, String httpMethod) {      
        RestAdapter.Builder builder = getRestAdapterBuilder(body, endpoint, httpMethod);
        // When a test client is set, it replaces the default HTTP client.
        Client testClient = CoreFactory.getInstance().getTestClient();
        if (testClient != null) {
            builder.setClient(testClient);
        }

        return builder.build();
    }

}
