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
 * The host's part that Robolectric leaves out: a bindService or startService to one of the app's
 * own services creates that service once, as the system would; a bind hands its onBind binder to
 * the connection, a start calls onStartCommand, a stopService destroys it and forgets it. At a
 * test's end the app's services are destroyed, as when the app is stopped.
 */
@Implements(className = "android.app.ContextImpl")
public class HostContextShadow extends ShadowContextImpl {

    private static final Map<String, Service> RUNNING = new HashMap<>();

    @Implementation
    @Override
    protected boolean bindService(Intent intent, final ServiceConnection connection, int flags) {
        final ComponentName name = intent.getComponent();
        if (!own(name)) {
            return super.bindService(intent, connection, flags);
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The system creates and binds services on the app's main thread.
            new Handler(Looper.getMainLooper()).post(() -> bindService(intent, connection, flags));
            return true;
        }
        Service service = running(name, intent);
        if (service == null) {
            return false;
        }
        final IBinder binder = service.onBind(intent);
        new Handler(Looper.getMainLooper()).post(() -> connection.onServiceConnected(name, binder));
        return true;
    }

    @Implementation
    @Override
    protected ComponentName startService(Intent intent) {
        ComponentName started = super.startService(intent);
        ComponentName name = intent.getComponent();
        if (!own(name)) {
            return started;
        }
        Service service = running(name, intent);
        if (service == null) {
            return null;
        }
        service.onStartCommand(intent, 0, 1);
        return name;
    }

    @Implementation
    @Override
    protected boolean stopService(Intent intent) {
        boolean stopped = super.stopService(intent);
        ComponentName name = intent.getComponent();
        if (!own(name)) {
            return stopped;
        }
        Service service;
        synchronized (HostContextShadow.class) {
            service = RUNNING.remove(name.getClassName());
        }
        if (service == null || service.getApplication() != org.robolectric.RuntimeEnvironment.getApplication()) {
            return false;
        }
        service.onDestroy();
        return true;
    }

    /** Destroys the app's services that this test started or bound. */
    public static synchronized void stopServices() {
        for (Service service : RUNNING.values()) {
            if (service.getApplication() == org.robolectric.RuntimeEnvironment.getApplication()) {
                service.onDestroy();
            }
        }
        RUNNING.clear();
    }

    /** Whether the intent names one of the app's own services (the system's are Robolectric's). */
    private static boolean own(ComponentName name) {
        return name != null && name.getClassName().startsWith("com.");
    }

    private static synchronized Service running(ComponentName name, Intent intent) {
        Service service = RUNNING.get(name.getClassName());
        if (service == null || service.getApplication() != org.robolectric.RuntimeEnvironment.getApplication()) {
            try {
                service = Robolectric.buildService(Class.forName(name.getClassName()).asSubclass(Service.class), intent)
                        .create().get();
            } catch (ClassNotFoundException e) {
                return null;
            }
            RUNNING.put(name.getClassName(), service);
        }
        return service;
    }
}
