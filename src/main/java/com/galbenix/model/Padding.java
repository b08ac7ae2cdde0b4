/*
 * Integer padding for four sides, in top, left, bottom, right order, built from separate values,
 * an array or a bracketed string. Any array or string that cannot be read in full sets all four
 * sides to 0.
 */
package com.galbenix.model;

public class Padding {
    public int top;
    public int left;
    public int bottom;
    public int right;

    public Padding() {}

    public Padding(int top, int left, int bottom, int right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }

    /**
     * Reads indexes 0 to 3 as top, left, bottom, right. A shorter array throws part way through
     * and the catch resets all four sides, so {4, 8} gives all zeros, not top 4 and left 8.
     */
    public Padding(int[] padding) {
        if(padding != null) {
            try {
                this.top = padding[0];
                this.left = padding[1];
                this.bottom = padding[2];
                this.right = padding[3];
            } catch(Exception e) {
                this.top = this.left = this.bottom = this.right = 0;
            }
        } else {
            this.top = this.left = this.bottom = this.right = 0;
        }
    }

    /**
     * Drops the first and last characters, then splits on commas, so "[4,8,4,8]" gives top 4, left
     * 8, bottom 4, right 8. Integer.valueOf rejects spaces, so "[4, 8, 4, 8]" falls into the catch
     * and all four sides become 0.
     */
    public Padding(String padding) {
        if(padding != null) {
            try {
                String[] split = padding.substring(1, padding.length() - 1).split(",");
                this.top = Integer.valueOf(split[0]);
                this.left = Integer.valueOf(split[1]);
                this.bottom = Integer.valueOf(split[2]);
                this.right = Integer.valueOf(split[3]);
            } catch(Exception e) {
                this.top = this.left = this.bottom = this.right = 0;
            }
        } else {
            this.top = this.left = this.bottom = this.right = 0;
        }
    }
}
