package com.dratelin.gson;

import android.content.Context;

import com.dratelin.DeviceUtils;
import com.dratelin.On;

/**
 * Keeps one object as JSON in a file of the app's files folder, read and written off the main
 * thread.
 */
public class ObjectPersistor<T> {

    private final Context context;
    private final String filename;

    public ObjectPersistor(Context context, String filename) {
        this.context = context;
        this.filename = filename;
    }

    /**
     * A missing or unreadable file is reported as an error.
     */
    public void read(Class<T> type, final On.FilesystemResolution.Read<T> resolution) {
        DeviceUtils.readJsonAsync(context, filename, type, new On.FilesystemResolution.Read<T>() {
            @Override
            public void onSuccess(T result) {
                if (result == null) {
                    resolution.onError();
                } else {
                    resolution.onSuccess(result);
                }
            }

            @Override
            public void onError() {
                resolution.onError();
            }
        });
    }

    public void write(T object, On.FilesystemResolution.Write resolution) {
        DeviceUtils.writeJsonAsync(context, object, filename, resolution);
    }
}
