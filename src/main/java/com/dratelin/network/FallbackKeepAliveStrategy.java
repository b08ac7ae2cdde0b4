/*
 * Keeps pooled HTTP connections alive for a fixed time when the server names no keep-alive
 * timeout.
 */
package com.dratelin.network;

import org.apache.http.HttpResponse;
import org.apache.http.impl.client.DefaultConnectionKeepAliveStrategy;
import org.apache.http.protocol.HttpContext;

public class FallbackKeepAliveStrategy extends DefaultConnectionKeepAliveStrategy {

    private int fallbackDurationMillis;

    public FallbackKeepAliveStrategy(int fallbackDurationMillis) {
        this.fallbackDurationMillis = fallbackDurationMillis;
    }

    @Override public long getKeepAliveDuration(HttpResponse response, HttpContext context) {
        // The default strategy turns a Keep-Alive timeout into milliseconds (timeout=5 gives 5000)
        // and returns -1 when none is sent; only that negative case is replaced, e.g. by 30000 if
        // the constructor got 30000.
        long defaultDuration = super.getKeepAliveDuration(response, context);
        return defaultDuration < 0 ? fallbackDurationMillis : defaultDuration;
    }
}
