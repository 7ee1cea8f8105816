// Stand-in for Google Mobile Ads' AdSize (an ad service, not served here): the size of an ad box.
package com.google.android.gms.ads;

/**
 * Defines only MEDIUM_RECTANGLE; the library also has BANNER and other sizes.
 */
public final class AdSize {
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Width in dp. */
    public int getWidth() {
        return width;
    }

    /** Height in dp. */
    public int getHeight() {
        return height;
    }
}
