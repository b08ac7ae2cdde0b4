package com.galbenix.utils;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class PaddingBitmap {

    private final Rect padding;
    private final Bitmap bitmap;

    public PaddingBitmap(Rect padding, Bitmap bitmap) {
        this.padding = padding;
        this.bitmap = bitmap;
    }

    public Rect getPadding() {
        return padding;
    }

    /**
     * Returns the bitmap stored at construction.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
