/*
 * Holds one frame choice: a label, a thumbnail bitmap, and whether it is predefined along with an
 * integer background.
 */
package com.velradex.frame.your.photo.views;

import android.graphics.Bitmap;

public class FrameItem {
    public String label;
    private int background;
    private Bitmap thumbnail;
    boolean predefined = false;

    public boolean isPredefined() {
        return predefined;
    }

    public void setPredefined(boolean predefined) {
        this.predefined = predefined;
    }

    public void setPredefinedWithBackground(boolean predefined, int bg) {
        this.predefined = predefined;
        background = bg;
    }



    /**
     * Rejects null with a NullPointerException, so once a thumbnail is set it stays non-null.
     */
    public void setThumbnail(Bitmap thumbNail) throws NullPointerException {
        if (thumbNail == null)
            throw new NullPointerException();
        this.thumbnail = thumbNail;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Stays 0 unless setPredefinedWithBackground was called.
     */
    public int getBackground() {
        return background;
    }

}
