// Stand-in for Google Play services' GooglePlayServicesClient (no jar is served): the callbacks of
// the old connect/disconnect clients such as LocationClient.
package com.google.android.gms.common;

import android.os.Bundle;

public interface GooglePlayServicesClient {

    interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onDisconnected();
    }

    interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    void connect();

    void disconnect();

    boolean isConnected();
}
