/*
 * Builds the service's remote API during boot. execute reads timeouts, credentials and the
 * endpoint from ProximityManager settings, builds an Apache HTTP client with a thread-safe
 * connection pool, plain and TLS schemes, basic authentication and a keep-alive strategy, then
 * wraps it in EmptyBodyClient inside a Retrofit RestAdapter with a Gson converter that carries
 * custom enum adapters. The resulting MobiquityApi is handed to the service through setRemoteApi
 * before the continuation proceeds. If building the HTTP client throws, the task reports SSLERROR
 * and returns without proceeding. Scheme names, the charset, the log tag and messages all come
 * from the decode helpers.
 */
package com.dratelin.services;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dratelin.DeviceUtils;
import com.dratelin.ProximityLog;
import com.dratelin.ProximityManager;
import com.dratelin.gson.DisplayTypeAdapter;
import com.dratelin.gson.EnumTypeAdapter;
import com.dratelin.gson.FrequencyTypeAdapter;
import com.dratelin.gson.PoiTypeAdapter;
import com.dratelin.gson.ResourceTypeAdapter;
import com.dratelin.model.content.Notification;
import com.dratelin.model.content.POI;
import com.dratelin.model.content.Resource;
import com.dratelin.model.stats.TrackingAudience;
import com.dratelin.model.stats.TrackingUser;
import com.dratelin.model.stats.TrackingValue;
import com.dratelin.network.BasicAuthInterceptor;
import com.dratelin.network.FallbackKeepAliveStrategy;
import com.dratelin.network.MobiquityApi;
import com.dratelin.network.RetrofitErrorMapper;
import com.dratelin.network.StaticCredentialsProvider;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpVersion;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

import retrofit.RestAdapter;
import retrofit.client.ApacheClient;
import retrofit.client.Client;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedInput;

/**
 * A boot task for configuring and instantiating the remote API. The implementation is pre-configured for using
 * Apache http client as client and uses the GSON library.
 */
class RemoteApiBootTask extends com.dratelin.services.ProximityService.ServiceBootTask
{

    public RemoteApiBootTask(ProximityService service)
    {
        // ServiceBootTask is an inner class of ProximityService, so the qualified super call binds
        // this task to the given service instance; setRemoteApi and error act on that instance.
        service.super();
    }

    /**
     * Table read by the outer decode: each entry is added, together with a constant 3, to the
     * running character value to produce the next character.
     */
    private static final byte[] ENCODED = new byte[] { 70, 13, -39, -72, 9, -3, -7, 0, -4, -17, -28, 8, 9, -3, -7, -28, 10, -3, 2, 6, -64, 48, 15, 12, -3, -18, -4, -71, 48, -18, 4, -46, 75, -12, 12, 0, -11, 0, -10, -5, 2, -10, -74, 73, -14, 21, -23, 10, -1, -16, 4, 5, 1, -15, 8, 2 };
    private static int seed = 198;
    /**
     * Retrofit client decorator: for requests whose URL ends with one decoded suffix, it keeps the
     * delegate's URL, status, reason and headers but replaces the body with an empty one; all
     * other requests pass through unchanged.
     */
    public static class EmptyBodyClient implements Client
    {

        private static final byte[] ENCODED = new byte[] { 55, 50, -37, -60, -62, 5, 61, 24, -10, 16, 13, 6 };
        private static int seed = 167;
        /**
         * Client that performs the real HTTP exchange; here it is always the ApacheClient built in
         * execute.
         */
        private Client delegate;

        public EmptyBodyClient(Client delegate)
        {
            this.delegate = delegate;
        }

        @Override
        public Response execute(Request request) throws IOException
        {
            Response response;
            // Only the URL suffix is compared, so query strings or trailing slashes after the
            // suffix make the request take the pass-through branch.
            if(request.getUrl().endsWith(decode(0, 0, 0).intern())) {
                // The request is still sent to the server; only the body of the response is
                // discarded afterwards.
                Response delegateResponse = delegate.execute(request);
                response = new Response(delegateResponse.getUrl(),
                        delegateResponse.getStatus(),
                        delegateResponse.getReason(),
                        delegateResponse.getHeaders(),
                        new TypedInput()
                        {

                            private final byte[] encoded = new byte[] { 58, -41, -1, -23, 17, 2, -2, -1, -4, 0, 21, -9, 8, 1, -61, 61, 11, -2, 1 };
                            private int seed = 62;

                            @Override
                            public String mimeType()
                            {
                                // The MIME type is produced by this anonymous class's own decode
                                // over its private table.
                                return decode(encoded[9], encoded[2], encoded[9]).intern();
                            }

                            @Override
                            public long length()
                            {
                                // Reports zero bytes, so the replacement body always looks empty
                                // to the converter, whatever the server returned.
                                return 0;
                            }

                            @Override
                            public InputStream in() throws IOException
                            {
                                return null;
                            }

                            // Decodes an obfuscated string constant from the encoded table.
                            private String decode(int sizeKey, int offsetKey, int valueKey) {
                                // Each character is the previous one plus the next table entry
                                // minus 2; position is incremented before the read, so with
                                // offsetKey 0 the first entry read is index 5.
                                byte[] data = encoded;
                                int position = offsetKey + 4;
                                // The result has 16 - 2*sizeKey characters, so sizeKey must be at
                                // most 7; for 8 or more the array size is zero or negative and the
                                // method throws.
                                int size = 16 - sizeKey * 2;
                                int current = 97 - valueKey * 2;
                                byte[] out = new byte[size];
                                int last = size - 1;
                                int written = 0;
                                if (data == null) {
                                    current = current + last - 2;
                                }
                                while (true) {
                                    position++;
                                    out[written] = (byte) current;
                                    if (written == last) {
                                        // The two-argument String constructor uses 0 as the high
                                        // byte, so each byte becomes one character with a code
                                        // from 0 to 255.
                                        return new String(out, 0);
                                    }
                                    written++;
                                    current = data[position] + current - 2;
                                }
                            }

                        });
            } else {
                response = delegate.execute(request);
            }
            return response;
        }

        // Decodes an obfuscated string constant from the encoded table.
        private static String decode(int offsetKey, int sizeKey, int valueKey) {
            byte[] data = ENCODED;
            // The starting value is 118 + 3*valueKey, the length is 9 + 2*sizeKey (so sizeKey must
            // be above -5), and the table is read from index 4 - 2*offsetKey onward.
            int position = 3 - offsetKey * 2;
            int current = valueKey * 3 + 118;
            int size = sizeKey * 2 + 9;
            byte[] out = new byte[size];
            int last = size - 1;
            int written = 0;
            if (data == null) {
                current = current + last - 7;
            }
            while (true) {
                out[written] = (byte) current;
                if (written == last) {
                    return new String(out, 0);
                }
                position++;
                // Each next character is the previous one plus the table entry minus 7; position
                // and the result length must keep reads inside ENCODED, otherwise an
                // ArrayIndexOutOfBoundsException is thrown.
                current = data[position] + current - 7;
                written++;
            }
        }

    }

    /**
     * Builds the HTTP client and the remote API, then lets the boot go on.
     *
     * @param continuation The boot continuation to proceed/abort
     */
    @Override
    public void execute(final BootContinuation continuation)
    {
        // Both timeouts are taken from the global settings once per boot; a later settings change
        // does not affect the client built here.
        final int connectionTimeout = ProximityManager.getSettings().getConnectionTimeout();
        final int soTimeout = ProximityManager.getSettings().getSoTimeout();

        final BasicHttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, connectionTimeout);
        HttpConnectionParams.setSoTimeout(httpParameters, soTimeout);
        HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
        // The content charset name is produced by decode rather than written out.
        HttpProtocolParams.setContentCharset(httpParameters, decode(40, 24, ENCODED[52]));
        // The user agent is built from DeviceUtils, so every request carries the device
        // description.
        HttpProtocolParams.setUserAgent(httpParameters, DeviceUtils.getDeviceDescription());

        final DefaultHttpClient httpClient;

        try
        {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            // Host names in server certificates are checked with the browser-compatible verifier
            // from the Apache library.
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            SchemeRegistry registry = new SchemeRegistry();
            // Port 80 uses plain sockets and port 443 uses the SSL factory configured above; the
            // scheme names come from decode.
            registry.register(new Scheme(decode(36, ENCODED[51], ENCODED[7]), PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme(decode(44, ENCODED[51], ENCODED[52]), sf, 443));

            // A thread-safe connection manager lets the single client serve concurrent Retrofit
            // calls from several threads.
            ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(httpParameters, registry);

            httpClient = new DefaultHttpClient(ccm, httpParameters);
            final String user = ProximityManager.getSettings().getUsername();
            final String pass = ProximityManager.getSettings().getPassword();
            httpClient.setCredentialsProvider(new StaticCredentialsProvider(user, pass));
            // Index 0 places the authentication interceptor first among the request interceptors,
            // ahead of any added later.
            httpClient.addRequestInterceptor(new BasicAuthInterceptor(), 0);
            // The keep-alive strategy is constructed with 20*1000 = 20000 milliseconds.
            httpClient.setKeepAliveStrategy(new FallbackKeepAliveStrategy(20*1000));
        }
        catch (Exception e)
        {
            // String.valueOf turns a null exception message into the text "null", so logging
            // cannot itself throw a NullPointerException.
            Log.i(decode(ENCODED[7], ENCODED[7], ENCODED[51]), String.valueOf(e.getMessage()));
            error(ProximityService.State.SSLERROR);
            // Returning here skips continuation.proceed, so after this failure the boot does not
            // continue through this task.
            return;
        }

        // Create GSON instance
        Gson gson = new GsonBuilder().registerTypeHierarchyAdapter(TrackingValue.Type.class, new EnumTypeAdapter<TrackingValue.Type>())
                .registerTypeHierarchyAdapter(TrackingValue.ExtType.class, new EnumTypeAdapter<TrackingValue.ExtType>())
                .registerTypeHierarchyAdapter(TrackingValue.Action.class, new EnumTypeAdapter<TrackingValue.Action>())
                .registerTypeHierarchyAdapter(TrackingAudience.Ethnicity.class, new EnumTypeAdapter<TrackingAudience.Ethnicity>())
                .registerTypeHierarchyAdapter(TrackingAudience.MaritalStatus.class, new EnumTypeAdapter<TrackingAudience.MaritalStatus>())
                .registerTypeHierarchyAdapter(TrackingAudience.Education.class, new EnumTypeAdapter<TrackingAudience.Education>())
                .registerTypeHierarchyAdapter(TrackingAudience.Gender.class, new EnumTypeAdapter<TrackingAudience.Gender>())
                .registerTypeHierarchyAdapter(TrackingUser.Role.class, new EnumTypeAdapter<TrackingUser.Role>())
                .registerTypeHierarchyAdapter(Resource.Type.class, new ResourceTypeAdapter())
                .registerTypeHierarchyAdapter(POI.Type.class, new PoiTypeAdapter())
                .registerTypeHierarchyAdapter(Notification.FrequencyType.class, new FrequencyTypeAdapter())
                .registerTypeHierarchyAdapter(Notification.DisplayType.class, new DisplayTypeAdapter())
                .create();

        // Calls go from Retrofit through EmptyBodyClient into the Apache client; LogLevel.FULL
        // logs headers and bodies of every call, and errors are mapped by RetrofitErrorMapper.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(ProximityManager.getSettings().getEndpoint())
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setConverter(new GsonConverter(gson))
                .setClient(new EmptyBodyClient(new ApacheClient(httpClient)))
                .setErrorHandler(new RetrofitErrorMapper())
                .build();

        MobiquityApi mobiquityApi = restAdapter.create(MobiquityApi.class);

        // hand the remote api to the service
        setRemoteApi(mobiquityApi);

        ProximityLog.logInfo(decode(33, -ENCODED[25], -ENCODED[25] | 12));

        continuation.proceed();
    }

    // Decodes an obfuscated string constant from the encoded table.
    private static String decode(int offsetKey, int valueKey, int sizeKey) {
        byte[] data = ENCODED;
        // The result has sizeKey + 4 characters, so sizeKey must be above -4; the first character
        // is 109 - valueKey, and reading starts at index 48 - offsetKey.
        int size = sizeKey + 4;
        int current = 109 - valueKey;
        int position = 48 - offsetKey;
        byte[] out = new byte[size];
        int last = size - 1;
        int written = 0;
        if (data == null) {
            current = position + current + 3;
            position++;
        }
        while (true) {
            out[written] = (byte) current;
            if (written == last) {
                return new String(out, 0).intern();
            }
            byte next = data[position];
            written++;
            position++;
            // The entry at position is added with a constant 3 to the previous character; the
            // interned result makes equal constants share one String instance.
            current = next + current + 3;
        }
    }
}
