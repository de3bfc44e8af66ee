/*
 * A ViewFlipper that adds only the two constructors, the second of which lets layout inflation
 * build it with XML attributes.
 */
package com.velradex.frame.your.photo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * ViewFlipper usable from layout XML.
 */
public class AViewFlipper extends ViewFlipper {

    public AViewFlipper(Context context) {
        super(context);
    }

    public AViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
