/*
 * Builds RippleEffect views under Robolectric's native graphics, taps them with tapAt and reads
 * pixels from successive draw calls. Each draw call is one ripple frame, so a check of frame 1
 * first draws and discards frame 0. With rv_framerate 25 and rv_rippleDuration 100 a ripple has
 * 100 / 25 = 4 frames, so frame n is n / 4 of the way. The cases cover the zoom and the ripple
 * geometry set from XML, the code-only constructor, and a frame that fails part way.
 */
package com.velradex.frame.your.photo.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.velradex.frame.your.photo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** RippleEffect takes each XML attribute from its own index, and draws its ripple frame by frame. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RippleEffectTest {

    @Test
    public void attributesSetInXmlShapeTheRippleAndTheZoom() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.rv_alpha, "120")
                .addAttribute(R.attr.rv_framerate, "25")
                .addAttribute(R.attr.rv_rippleDuration, "100")
                .addAttribute(R.attr.rv_zoomDuration, "300")
                .addAttribute(R.attr.rv_color, "#FF00FF00")
                .addAttribute(R.attr.rv_centered, "false")
                .addAttribute(R.attr.rv_type, "rectangle")
                .addAttribute(R.attr.rv_ripplePadding, "40px")
                .addAttribute(R.attr.rv_zoom, "true")
                .addAttribute(R.attr.rv_zoomScale, "1.5")
                .build();
        RippleEffect ripple = new RippleEffect(RuntimeEnvironment.getApplication(), attrs);
        tapAt(ripple, 5);

        // Zoom on tap, for zoomDuration, up to zoomScale.
        Animation zoom = ripple.getAnimation();
        assertEquals(300, zoom.getDuration());
        // The animation is initialised with the 200 x 100 size for both the view and its parent;
        // starting it at 0 and sampling at 300 ms reads the end of the zoom.
        zoom.initialize(200, 100, 200, 100);
        zoom.setStartTime(0);
        Transformation end = new Transformation();
        zoom.getTransformation(300, end);
        float[] values = new float[9];
        end.getMatrix().getValues(values);
        // MSCALE_X is the end matrix's horizontal scale, 1.5 from rv_zoomScale.
        assertEquals(1.5f, values[Matrix.MSCALE_X], 0.001f);

        // Frame 0 has radius 0. Frame 1, a quarter of the way (25 of 100 ms), has a radius of
        // (200 longest side for the rectangle type - 40 padding) / 4 = 40 about the tap, not the
        // centre, in the colour at the start alpha.
        ripple.draw(new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
        Bitmap frame1 = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        ripple.draw(new Canvas(frame1));
        // 40,5 is 35 from the tap at 5,5, inside radius 40, so it is green at alpha 120.
        assertEquals(Color.argb(120, 0, 255, 0), frame1.getPixel(40, 5));
        // 50,5 is 45 from the tap, just outside radius 40.
        assertEquals(0, frame1.getPixel(50, 5));
        // The view centre is about 105 from the tap; a ripple drawn about the centre would paint
        // this pixel and leave 40,5 blank.
        assertEquals(0, frame1.getPixel(100, 50));
    }

    @Test
    public void aRippleMadeInCodeAnswersATap() {
        // Without attributes, only RippleEffect's defaults apply.
        RippleEffect ripple = new RippleEffect(RuntimeEnvironment.getApplication());
        tapAt(ripple, 5);
        ripple.draw(new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
        Bitmap frame1 = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        ripple.draw(new Canvas(frame1));
        // This only asks that the tap point is painted at all on frame 1.
        assertTrue(Color.alpha(frame1.getPixel(5, 5)) > 0);
    }

    @Test
    public void aFrameThatFailsEndsTheRipple() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.rv_framerate, "25")
                .addAttribute(R.attr.rv_rippleDuration, "100")
                .addAttribute(R.attr.rv_type, "doubleRipple")
                .build();
        RippleEffect ripple = new RippleEffect(RuntimeEnvironment.getApplication(), attrs);
        tapAt(ripple, 100);
        // The view's cached drawing, which masks frames past 40%, is recycled.
        ripple.destroyDrawingCache();
        // Frames 0 and 1 are at 0% and 25%; frame 2, at 2 / 4 = 50%, is the first past 40%.
        for (int frame = 0; frame < 3; frame++) {
            ripple.draw(new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
        }
        Bitmap after = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // After the failing frame, the next draw is expected to paint nothing at the view centre
        // below the tap.
        ripple.draw(new Canvas(after));
        assertEquals(0, after.getPixel(100, 50));
    }

    /** Lays the ripple out at 200 x 100 and taps it at (x, 5). */
    private static void tapAt(RippleEffect ripple, float x) {
        ripple.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        ripple.layout(0, 0, 200, 100);
        // DOWN and UP share one downTime, with UP 50 ms later; unlike in StickerViewTest, both go
        // through dispatchTouchEvent.
        long now = SystemClock.uptimeMillis();
        ripple.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        ripple.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 5, 0));
    }
}
