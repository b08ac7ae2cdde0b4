/*
 * Checks TLS certificates by delegating every client check, server check and issuer query to the
 * platform's default X509 trust manager. That trust manager is found once, in the constructor.
 */
package com.dratelin.network;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Checks certificates against the system's trusted authorities.
 */
public class CustomTrustManager implements X509TrustManager {

    private final X509TrustManager system;

    public CustomTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the system's default trusted authorities.
            factory.init((KeyStore) null);
            X509TrustManager found = null;
            // If the factory returns more than one X509TrustManager, the last one found is kept.
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    found = (X509TrustManager) tm;
                }
            }
            system = found;
        } catch (Exception e) {
            // Any lookup failure makes construction fail outright instead of leaving an object
            // without a trust manager.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        system.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        system.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return system.getAcceptedIssuers();
    }
}
