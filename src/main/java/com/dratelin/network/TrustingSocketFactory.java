/*
 * Lets Apache HttpClient open TLS sockets whose certificates are checked by CustomTrustManager.
 * The superclass still receives the trust store, but both createSocket overrides take sockets from
 * a private SSLContext instead. That context is created in a field initializer, which runs after
 * super(truststore) and before the constructor body, so init works on a context that already
 * exists but has not been initialised.
 */
package com.dratelin.network;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * A socket factory whose sockets come from an SSL context initialised with a custom trust manager.
 */
public class TrustingSocketFactory extends SSLSocketFactory {

    private static final byte[] keyBytes = {39, 74, 94, 79, 8, -7};
    private static int seed = 45;
    /**
     * getInstance can throw NoSuchAlgorithmException, and Java requires every constructor to
     * declare a checked exception thrown by an instance field initializer. The protocol name comes
     * from decodeString.
     */
    SSLContext sslContext = SSLContext.getInstance(decodeString(0, 0, -1).intern());

    public TrustingSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(truststore);
        
        TrustManager tm = new CustomTrustManager();
        // Null key managers and a null random source let the JSSE provider use its defaults; init
        // must finish before either createSocket is called.
        sslContext.init(null, new TrustManager[] { tm }, null);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port,
        boolean autoClose) throws IOException, UnknownHostException {
        // Layers TLS over an already connected socket for the given host and port; autoClose
        // decides whether closing the TLS socket also closes the one beneath it.
        return sslContext.getSocketFactory().createSocket(socket, host, port,
            autoClose);
    }

    @Override
    public Socket createSocket() throws IOException {
        // Returns an unconnected socket, which the caller connects later.
        return sslContext.getSocketFactory().createSocket();
    }

    // Decodes an obfuscated string from the encoded table
    private static String decodeString(int lengthIndex, int startIndex, int keyIndex) {
        int position = keyIndex + 4;
        byte[] table = TrustingSocketFactory.keyBytes;
        // Output length is 3*lengthIndex + 3, so the single call with lengthIndex 0 builds 3
        // bytes; the first byte is 2*startIndex + 84.
        int length = lengthIndex * 3 + 3;
        int value = startIndex * 2 + 84;
        byte[] dec = new byte[length];
        int last = length - 1;
        int index;
        if (table == null) {
            index = 0;
            value += -position;
        } else {
            index = 0;
        }
        while (true) {
            dec[index] = (byte) value;
            if (index == last) {
                return new String(dec, 0);
            }
            // position starts at keyIndex + 4 and is advanced before each read, so keyIndex -1
            // reads keyBytes[4] and then keyBytes[5]; each later byte is the previous one minus
            // that entry, truncated to a byte.
            position++;
            index++;
            value += -table[position];
        }
    }
}
