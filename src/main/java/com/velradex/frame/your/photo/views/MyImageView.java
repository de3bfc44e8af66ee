package com.velradex.frame.your.photo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MyImageView extends ImageView {
    public static boolean pickRequested;

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
