/*
 * Runs one StickerView, laid out at 400 x 400 around a 100 x 100 red bitmap, through taps outside
 * and then inside edit mode, a one-finger drag and a drag of the corner control. touch() feeds
 * each event to onTouchEvent, and pixel() renders the view so the bitmap's place can be read back.
 * The steps must keep their order, since edit mode, the offset and the scale carry over from one
 * step to the next, and calls is cleared between phases so each check sees only its own callbacks.
 */
package com.velradex.frame.your.photo.sticker_view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** Which touches a sticker takes, and how a drag and the corner control place its bitmap. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerViewTest {
    private final List<String> calls = new ArrayList<>();

    /**
     * Feeds onTouchEvent directly, skipping dispatchTouchEvent; the event is recycled afterwards,
     * so the view must not keep it.
     */
    private static boolean touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        boolean handled = view.onTouchEvent(event);
        event.recycle();
        return handled;
    }

    /**
     * A zero view size would make createBitmap throw, so measure and layout must come first;
     * pixels the view does not paint stay 0, fully transparent.
     */
    private static int pixel(View view, int x, int y) {
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        return drawn.getPixel(x, y);
    }

    @Test
    public void touchesOnTheBitmapControlsAndOutside() {
        StickerView sticker = new StickerView(RuntimeEnvironment.getApplication());
        Bitmap red = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        sticker.setBitmap(red);
        sticker.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                calls.add("delete");
            }

            @Override
            public void onEdit(StickerView stickerView) {
                assertSame(sticker, stickerView);
                calls.add("edit");
            }

            @Override
            public void onTop(StickerView stickerView) {
                assertSame(sticker, stickerView);
                calls.add("top");
            }
        });
        // Centring gives (400 - 100) / 2 = 150, hence the 150..250 span.
        sticker.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        sticker.layout(0, 0, 400, 400);
        // Centred: the bitmap covers 150..250 both ways.

        assertTrue(touch(sticker, MotionEvent.ACTION_DOWN, 200, 200));
        touch(sticker, MotionEvent.ACTION_UP, 200, 200);
        // Without edit mode a miss is passed on without onTop, and the delete corner is just the bitmap.
        assertFalse(touch(sticker, MotionEvent.ACTION_DOWN, 20, 20));
        assertTrue(touch(sticker, MotionEvent.ACTION_DOWN, 151, 151));
        // The miss at 20,20 adds nothing; 151,151 is just inside the 150 edge, so it counts as the
        // bitmap.
        assertEquals(List.of("edit", "edit"), calls);

        sticker.setInEdit(true);
        calls.clear();
        assertFalse(touch(sticker, MotionEvent.ACTION_DOWN, 20, 20));
        assertTrue(touch(sticker, MotionEvent.ACTION_DOWN, 150, 150));
        // In edit mode these two touches give top then delete, and neither adds edit.
        assertEquals(List.of("top", "delete"), calls);

        // One finger on the bitmap moves it by 60, 30: it now covers 210..310 by 180..280.
        calls.clear();
        touch(sticker, MotionEvent.ACTION_DOWN, 200, 200);
        touch(sticker, MotionEvent.ACTION_MOVE, 260, 230);
        touch(sticker, MotionEvent.ACTION_UP, 260, 230);
        assertEquals(List.of(), calls);
        assertEquals(Color.RED, pixel(sticker, 260, 200));
        // 170 lies left of the new 210 edge, so the bitmap moved rather than being drawn twice.
        assertEquals(0, pixel(sticker, 170, 200));

        // Dragging the corner control from 310,280 to 360,330 doubles the bitmap about its centre.
        assertTrue(touch(sticker, MotionEvent.ACTION_DOWN, 310, 280));
        touch(sticker, MotionEvent.ACTION_MOVE, 360, 330);
        touch(sticker, MotionEvent.ACTION_UP, 360, 330);
        // 360,330 is twice as far from the centre 260,230 as 310,280, so the bitmap becomes 200
        // wide and covers 160..360 by 130..330.
        assertEquals(Color.RED, pixel(sticker, 185, 200));
        // 150 is just left of the new 160 edge.
        assertEquals(0, pixel(sticker, 150, 200));
        assertEquals(List.of(), calls);
    }
}
