package com.dratelin.network;

import com.dratelin.On;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResolutionRegistry<K, T> {

    private Map<K, List<On.Resolution<T, FailureOutcome>>> pending = new HashMap<>();

    /**
     * Register the given resolution in the context of the given request key.
     *
     * @param key The key representing the outstanding request
     * @param resolution The resolution
     * @return True if this registration represents the pending request, false otherwise
     */
    public boolean register(K key, On.Resolution<T, FailureOutcome> resolution) {
        List<On.Resolution<T, FailureOutcome>> pending = this.pending.get(key);
        boolean requestFired = false;
        if (pending == null) {
            pending = new ArrayList<>();
            this.pending.put(key, pending);
            requestFired = true;
        }
        if (!pending.contains(resolution)) {
            pending.add(resolution);
        }
        return requestFired;
    }

    public void resolveSuccess(K key, T value) {
        List<On.Resolution<T, FailureOutcome>> pending = this.pending.remove(key);
        for (On.Resolution<T, FailureOutcome> resolution : pending) {
            resolution.onSuccess(value);
        }
    }

    public void resolveError(K key, FailureOutcome value) {
        List<On.Resolution<T, FailureOutcome>> pending = this.pending.remove(key);
        for (On.Resolution<T, FailureOutcome> resolution : pending) {
            resolution.onError(value);
        }
    }

    public boolean hasPending(K key) {
        return pending.get(key) != null;
    }
}
