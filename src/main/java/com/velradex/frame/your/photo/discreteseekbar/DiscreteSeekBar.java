package com.velradex.frame.your.photo.discreteseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class DiscreteSeekBar extends View {

    public static abstract class NumericTransformer {
        public abstract int transform(int value);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMax(int max) {
    }

    public void setProgress(int progress) {
    }

    public void setNumericTransformer(NumericTransformer transformer) {
    }
}
