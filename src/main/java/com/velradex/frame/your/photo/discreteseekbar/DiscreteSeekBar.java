/*
 * Draws a grey track, a coloured scrubber from the track's left end to the thumb, and a circular
 * thumb, recomputing every position from value and max on each onDraw. Touches become values
 * through valueAt and reach updateValue, which notifies the NumericTransformer only for user
 * changes that differ from the current value. setProgress and setMax change the value without
 * notifying it. The thumb drawable follows the view's pressed state through drawableStateChanged.
 * It is registered as the view's drawable callback and accepted by verifyDrawable, so its own
 * invalidations redraw the view.
 */
package com.velradex.frame.your.photo.discreteseekbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velradex.frame.your.photo.discreteseekbar.internal.drawable.DelayedCircleDrawable;
import com.velradex.frame.your.photo.discreteseekbar.internal.drawable.RectDrawable;

/**
 * Horizontal bar holding a whole value from 0 to max (100 unless set). A touch or a drag sets the
 * value at the finger's x and passes every new value to the NumericTransformer. The thumb is a
 * circle that changes colour while pressed.
 */
public class DiscreteSeekBar extends View {

    /**
     * Receives each value the user moves the bar to.
     */
    public static abstract class NumericTransformer {
        /**
         * The int returned is ignored by this view.
         */
        public abstract int transform(int value);
    }

    private final RectDrawable track;
    private final RectDrawable scrubber;
    private final DelayedCircleDrawable thumb;
    /**
     * Thumb diameter of 16 dp, for example 32 px at density 2.
     */
    private final int thumbSize;
    /**
     * At least 1 px, so the track is still drawn at very low densities.
     */
    private final int trackHeight;
    /**
     * When max is 0 or below, valueAt returns 0 and onDraw keeps the thumb at the track's left
     * end.
     */
    private int max = 100;
    private int value = 0;
    private NumericTransformer numericTransformer;

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        thumbSize = (int) (16 * density);
        trackHeight = Math.max(1, (int) (2 * density));
        track = new RectDrawable(ColorStateList.valueOf(0xFF9E9E9E));
        scrubber = new RectDrawable(ColorStateList.valueOf(0xFF1E88E5));
        // The first matching state set wins. The first colour is used while pressed. The empty set
        // matches every other state and gives the second colour, the same one the scrubber uses.
        thumb = new DelayedCircleDrawable(new ColorStateList(
                new int[][]{{android.R.attr.state_pressed}, {}},
                new int[]{0xFF90CAF9, 0xFF1E88E5}), thumbSize);
        thumb.setCallback(this);
    }

    /**
     * Sets the top of the range and pulls the value down to it when above.
     */
    public void setMax(int max) {
        this.max = max;
        if (value > max) {
            // The value is only ever lowered here, and the transformer is not told.
            value = max;
        }
        invalidate();
    }

    /**
     * Moves the thumb to progress, held within 0..max. The transformer is not called.
     */
    public void setProgress(int progress) {
        // With max 100, a progress of 150 becomes 100 and -5 becomes 0.
        value = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    public void setNumericTransformer(NumericTransformer transformer) {
        numericTransformer = transformer;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for twice the thumb's height plus the vertical padding. resolveSize keeps that
        // within what the parent allows.
        int height = thumbSize * 2 + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    /**
     * The track runs from half a thumb inside the left padding to half a thumb inside the right
     * one, so the thumb stays whole at both ends.
     */
    private int trackLeft() {
        return getPaddingLeft() + thumbSize / 2;
    }

    private int trackWidth() {
        // For a 400 px wide view with no padding and a 32 px thumb, trackLeft is 16 and the width
        // is 400 - 16 - 16 = 368.
        return getWidth() - getPaddingRight() - thumbSize / 2 - trackLeft();
    }

    /**
     * The value at x, rounded to the nearest step and held within 0..max.
     */
    private int valueAt(float x) {
        int width = trackWidth();
        if (width <= 0 || max <= 0) {
            return 0;
        }
        // For x = 200 on that track with max 100: (200 - 16) * 100 / 368 = 50. Points left or
        // right of the track give values out of range, which the next line clamps.
        int v = Math.round((x - trackLeft()) * max / width);
        return Math.max(0, Math.min(max, v));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking the drag.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                setPressed(true);
                // The down already sets a value, so a tap jumps straight to the touched spot.
                updateValue(valueAt(event.getX()));
                break;
            case MotionEvent.ACTION_MOVE:
                updateValue(valueAt(event.getX()));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                break;
        }
        // Every action is consumed while the bar is enabled, so the view keeps receiving the whole
        // gesture.
        return true;
    }

    /**
     * Stores a value from the user and passes it to the transformer when it changed.
     */
    private void updateValue(int newValue) {
        // Equal values skip both the transformer and the redraw, so a drag within one step sends
        // nothing.
        if (newValue != value) {
            value = newValue;
            if (numericTransformer != null) {
                numericTransformer.transform(value);
            }
            invalidate();
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        thumb.setState(getDrawableState());
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Without this, invalidations coming from the thumb drawable would not redraw the view.
        return who == thumb || super.verifyDrawable(who);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = trackLeft();
        int width = trackWidth();
        // Vertical centre of the area inside the padding. The track and the thumb are both centred
        // on it.
        int centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
        // Uses the same scale as valueAt. Value 50 of 100 on a 368 px track puts the thumb 184 px
        // right of the track's left end.
        int thumbX = left + (max > 0 ? width * value / max : 0);
        int top = centerY - trackHeight / 2;
        track.setBounds(left, top, left + width, top + trackHeight);
        scrubber.setBounds(left, top, thumbX, top + trackHeight);
        thumb.setBounds(thumbX - thumbSize / 2, centerY - thumbSize / 2,
                thumbX + thumbSize / 2, centerY + thumbSize / 2);
        // Drawn in this order so the scrubber covers the track and the thumb covers both.
        track.draw(canvas);
        scrubber.draw(canvas);
        thumb.draw(canvas);
    }
}
