package com.ixnedor;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's part that Robolectric leaves out: a bindService to one of the app's own services
 * creates that service once, as the system would, and hands its onBind binder to the connection.
 */
@Implements(className = "android.app.ContextImpl")
public class HostContextShadow extends ShadowContextImpl {

    private static final Map<String, Service> RUNNING = new HashMap<>();

    @Implementation
    @Override
    protected boolean bindService(Intent intent, final ServiceConnection connection, int flags) {
        final ComponentName name = intent.getComponent();
        if (name == null || !name.getClassName().startsWith("com.")) {
            return super.bindService(intent, connection, flags);
        }
        Service service = RUNNING.get(name.getClassName());
        if (service == null || service.getApplication() != org.robolectric.RuntimeEnvironment.getApplication()) {
            try {
                service = Robolectric.buildService(Class.forName(name.getClassName()).asSubclass(Service.class), intent)
                        .create().get();
            } catch (ClassNotFoundException e) {
                return false;
            }
            RUNNING.put(name.getClassName(), service);
        }
        final IBinder binder = service.onBind(intent);
        new Handler(Looper.getMainLooper()).post(() -> connection.onServiceConnected(name, binder));
        return true;
    }
}
