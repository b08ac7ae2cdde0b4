/*
 * Float counterpart of Padding, keeping the same top, left, bottom, right order and the same
 * fallback to all zeros.
 */
package com.galbenix.model;

public class TablePadding {
    public float top;
    public float left;
    public float bottom;
    public float right;

    public TablePadding() {}

    public TablePadding(float top, float left, float bottom, float right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }


    /**
     * Strips the outer characters and splits on commas, so "[1.5,2,1.5,2]" gives 1.5, 2, 1.5, 2.
     * Float.valueOf trims spaces, so "[1.5, 2, 1.5, 2]" also parses, unlike in Padding. A missing
     * fourth value resets all four sides to 0.
     */
    public TablePadding(String padding) {
        if(padding != null) {
            try {
                String[] split = padding.substring(1, padding.length() - 1).split(",");
                this.top = Float.valueOf(split[0]);
                this.left = Float.valueOf(split[1]);
                this.bottom = Float.valueOf(split[2]);
                this.right = Float.valueOf(split[3]);
            } catch(Exception e) {
                this.top = this.left = this.bottom = this.right = 0;
            }
        } else {
            this.top = this.left = this.bottom = this.right = 0;
        }
    }
}
