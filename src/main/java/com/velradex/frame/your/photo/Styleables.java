/*
 * Holds one attribute id array per custom view. Styled values are read back by position within
 * that array.
 */
package com.velradex.frame.your.photo;

/**
 * Attribute arrays for the custom views. Each array lists its attributes in the index order the
 * view reads them; attrs.xml declares them in that order, so each array ascends.
 */
public class Styleables {
    public static class Styleable {
        /**
         * Index 0 is rv_alpha and index 9 is rv_zoomScale. Reordering the entries shifts every
         * index a reader uses.
         */
        public static final int[] RippleEffect = {R.attr.rv_alpha, R.attr.rv_framerate,
                R.attr.rv_rippleDuration, R.attr.rv_zoomDuration, R.attr.rv_color, R.attr.rv_centered,
                R.attr.rv_type, R.attr.rv_ripplePadding, R.attr.rv_zoom, R.attr.rv_zoomScale};
    }
}
