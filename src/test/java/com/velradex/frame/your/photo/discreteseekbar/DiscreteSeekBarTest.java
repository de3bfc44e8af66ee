/*
 * Checks that a DiscreteSeekBar 300 px wide with max 10 turns touch positions into values, clamps
 * positions beyond either end, and passes each changed value once through its NumericTransformer.
 */
package com.velradex.frame.your.photo.discreteseekbar;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DiscreteSeekBarTest {

    /** The value follows the finger, held within 0..max, and each new value reaches transform. */
    @Test
    public void touchSetsTheValueAtTheFingerWithinTheRange() {
        DiscreteSeekBar bar = new DiscreteSeekBar(RuntimeEnvironment.getApplication(), null);
        bar.setMax(10);
        // Laying out without a parent gives the bar its 300 px width, which the touch x positions
        // are measured against.
        bar.layout(0, 0, 300, 40);
        final List<Integer> values = new ArrayList<>();
        // Records every value it is asked to transform, so the list shows both the values and how
        // often transform runs.
        bar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
            @Override
            public int transform(int value) {
                values.add(value);
                return value;
            }
        });

        // x 150 of 300 is mid-track, which gives 5 out of 10.
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 20, 0));
        // 900 and -50 lie outside the bar and clamp to 10 and 0; the UP at -50 adds nothing, so
        // transform runs only when the value changes.
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 900, 20, 0));
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, -50, 20, 0));
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, -50, 20, 0));

        assertEquals(Arrays.asList(5, 10, 0), values);
    }
}
