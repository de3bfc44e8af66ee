/*
 * App-wide static values: two mutable Bitmap slots, title and intent-extra keys, ten category
 * strings, and a FrameType enum with one constant per category.
 */
package com.velradex.frame.your.photo;

import android.graphics.Bitmap;

public class AppConstants {
    /**
     * Mutable and shared with no locking. SunsetClock reads and replaces currentBitmap, and the
     * static reference keeps the bitmap reachable until it is overwritten.
     */
    public static Bitmap currentBitmap, previewBitmap;
    public static String defaultTitle = "Photo Frames";
    public static String fallbackTitle = "Photo Frames";
    public static String frameNumberKey = "frameNumber";
    public static final String EXTRA_POSITION = "position";
    public static String categoryAbstract = "abstract", categoryBeach = "beach", categoryChristmas = "christmas",
            categoryFlower = "flower", categoryFunny = "funny", categoryLove = "love", categoryNature = "nature",
            categoryRomantic = "romantic", categoryWall = "wall", categoryWedding = "wedding";

    public enum FrameType {
        ABSTRACTS,
        BEACH,
        CHRISTMAS,
        FLOWER,
        FUNNY,
        LOVE,
        NATURE,
        ROMANTIC,
        WALL,
        WEDDING
    }
}
