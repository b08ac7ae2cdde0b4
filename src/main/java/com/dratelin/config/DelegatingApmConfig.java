/*
 * Forwards every abstract method of ApmConfig to the wrapped config and adds no behaviour of its
 * own. The default alias methods are not overridden, so they call this class's forwarding methods
 * and end up at the delegate too.
 */
package com.dratelin.config;

import android.content.Context;

/**
 * Wraps another ApmConfig and forwards every call to it.
 *
 */
public class DelegatingApmConfig implements ApmConfig {

    /**
     * Must be non-null: every method dereferences it without a check.
     */
    private ApmConfig delegate = null;

    public DelegatingApmConfig(ApmConfig delegate) {
        this.delegate = delegate;
    }

    @Override
    public int getConnectTimeout() {
        return delegate.getConnectTimeout();
    }

    @Override
    public int getCacheEvictionTime() {
        return delegate.getCacheEvictionTime();
    }

    @Override
    public int getReadTimeout() {
        return delegate.getReadTimeout();
    }

    @Override
    public int getMonitoringOnPeriod() {
        return delegate.getMonitoringOnPeriod();
    }

    @Override
    public int getBootRetryCount() {
        return delegate.getBootRetryCount();
    }

    @Override
    public String getAppKey() {
        return delegate.getAppKey();
    }

    @Override
    public String getSecret() {
        return delegate.getSecret();
    }

    @Override
    public String getEndpoint() {
        return delegate.getEndpoint();
    }

    @Override
    public int getMonitoringOffPeriod() {
        return delegate.getMonitoringOffPeriod();
    }

    @Override
    public boolean isDebug() {
        return delegate.isDebug();
    }

    @Override
    public boolean isHalted() {
        return delegate.isHalted();
    }

    @Override
    public boolean isUseIdfa() {
        return delegate.isUseIdfa();
    }

    @Override
    public String getString(String key) {
        return delegate.getString(key);
    }

    @Override
    public int getInt(String key) {
        return delegate.getInt(key);
    }

    @Override
    public boolean getBoolean(String key) {
        return delegate.getBoolean(key);
    }

    @Override
    public ConfigWriter newEditor(Context context) {
        // Edits go to the delegate, so a writer changes the delegate's fields, which this wrapper
        // then reads back through its getters.
        return delegate.newEditor(context);
    }
}
