/*
 * Drives the text tool of PhotoFrameActivity, whose dialog, panels and chosen styles live in
 * static fields. Setup resets those statics, opens frame 0 of the LOVE type, clicks the text
 * button and waits until the text dialog shows. Each test first passes through the input dialog
 * that is stacked on top (enterText), then works the text dialog's panels. One test sets the font,
 * colour, border, shadow and opacity and checks the added StickerView and the statics the choices
 * land in. The others check that empty text is refused, and that back closes an open panel before
 * it closes the dialog.
 */
package com.velradex.frame.your.photo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.velradex.frame.your.photo.AppConstants;
import com.velradex.frame.your.photo.R;
import com.velradex.frame.your.photo.sticker_view.StickerView;
import com.velradex.frame.your.photo.views.ClassicView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The text job: the text dialog through PhotoFrameActivity, its empty-text rule and its back key. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextDialogTest {

    /**
     * Rebuilt before each test, while the dialog and panels under test stay reachable through
     * statics of PhotoFrameActivity.
     */
    private PhotoFrameActivity activity;

    @Before
    public void openTextDialog() {
        // Statics outlive a test run in the same process, so each test starts from colour -1, no
        // typeface and tool mode 0.
        PhotoFrameActivity.textColor = -1;
        PhotoFrameActivity.fontTypeface = null;
        PhotoFrameActivity.toolMode = 0;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoFrameActivity.class)
                .putExtra(AppConstants.frameNumberKey, 0)
                .putExtra("frame_type", AppConstants.FrameType.LOVE);
        activity = Robolectric.buildActivity(PhotoFrameActivity.class, intent).setup().get();
        activity.findViewById(R.id.text).performClick();
        // The dialog appears only after work delayed on the main looper; 700 ms of fake time lets
        // it reach the showing state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertTrue(PhotoFrameActivity.textDialog.isShowing());
    }

    /** Types the text into the input dialog on top of the text dialog and presses its OK. */
    private void enterText(String text) {
        // The newest dialog must be the input dialog and not the text dialog itself, or the text
        // would be typed into the wrong window.
        Dialog input = ShadowDialog.getLatestDialog();
        assertNotEquals(PhotoFrameActivity.textDialog, input);
        ((EditText) input.findViewById(R.id.edittext)).setText(text);
        input.findViewById(R.id.ok).performClick();
    }

    private View inDialog(int id) {
        return PhotoFrameActivity.textDialog.findViewById(id);
    }

    /**
     * A tap with DOWN and UP at the same instant, followed by idling the main looper so that work
     * the view posts has run before the caller checks. The events are not recycled.
     */
    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Typefaces are compared through the width of the same text at size 100: equal widths stand
     * for the same font, and a different width rules out the default.
     */
    private static float widthOf(String text, Typeface typeface) {
        Paint paint = new Paint();
        paint.setTextSize(100);
        paint.setTypeface(typeface);
        return paint.measureText(text);
    }

    @Test
    public void styledTextIsAddedAsASticker() {
        enterText("Hello");
        // Opens the font panel and picks font_3, which the end of the test matches against the
        // bundled "good times rg.ttf".
        inDialog(R.id.texttype).performClick();
        inDialog(R.id.font_3).performClick();

        inDialog(R.id.textcolor).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The colour picker is the newest dialog; its hue bar and its saturation-and-value square
        // are found by the picker library's own ids.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        View hue = picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewHue);
        View square = picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
        touch(hue, hue.getWidth() / 2f, hue.getHeight() / 3f);          // hue 240: blue
        touch(square, square.getWidth() / 2f, 0);                       // half saturation, full value
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The seekbars are tapped at fractions of their width, and the checks below show how the
        // activity scales them: border 50 becomes borderWidth 5, and shadow 100 becomes
        // shadowOffset 20.
        inDialog(R.id.textboarder).performClick();
        View border = inDialog(R.id.seekbar);
        touch(border, border.getWidth() / 2f, border.getHeight() / 2f); // 50
        inDialog(R.id.textshadow).performClick();
        View shadow = inDialog(R.id.seekbarshadow);
        touch(shadow, shadow.getWidth(), shadow.getHeight() / 2f);      // 100
        inDialog(R.id.textopacity).performClick();
        View opacity = inDialog(R.id.opacityseekbar);
        touch(opacity, opacity.getWidth() / 2f, opacity.getHeight() / 2f); // 50: half opacity

        ViewGroup frame = (ViewGroup) activity.findViewById(R.id.framelayout);
        int children = frame.getChildCount();
        // Taken before OK, since OK dismisses the dialog; its text field still reads "Hello"
        // afterwards.
        ClassicView preview = (ClassicView) inDialog(R.id.textview);
        inDialog(R.id.textok).performClick();

        // OK appends exactly one child, the sticker, at the end of the frame layout.
        assertEquals(children + 1, frame.getChildCount());
        StickerView sticker = (StickerView) frame.getChildAt(children);
        // Out of edit mode the sticker draws only the text, at the chosen opacity.
        shadowOf(Looper.getMainLooper()).idle();
        // With edit mode off only the text is drawn, so the highest alpha over all pixels reflects
        // the opacity: 50 out of 100 gives about 127 out of 255, within 1.
        sticker.setInEdit(false);
        Bitmap drawn = Bitmap.createBitmap(sticker.getWidth(), sticker.getHeight(), Bitmap.Config.ARGB_8888);
        sticker.draw(new Canvas(drawn));
        int maxAlpha = 0;
        for (int y = 0; y < drawn.getHeight(); y++) {
            for (int x = 0; x < drawn.getWidth(); x++) {
                maxAlpha = Math.max(maxAlpha, Color.alpha(drawn.getPixel(x, y)));
            }
        }
        assertEquals(127, maxAlpha, 1);
        assertFalse(PhotoFrameActivity.textDialog.isShowing());
        assertEquals("Hello", preview.text);
        // Hue 240 at half saturation and full value comes to about (128, 128, 255), fully opaque,
        // and is checked within 2 for rounding.
        int color = PhotoFrameActivity.textColor;
        assertEquals(255, Color.alpha(color));
        assertEquals(255, Color.blue(color));
        assertEquals(128, Color.red(color), 2);
        assertEquals(128, Color.green(color), 2);
        assertEquals(5, PhotoFrameActivity.borderWidth);
        assertEquals(20, PhotoFrameActivity.shadowOffset);
        Typeface goodTimes = Typeface.createFromAsset(activity.getAssets(), "fonts/good times rg.ttf");
        assertEquals(widthOf("Hello", goodTimes), widthOf("Hello", PhotoFrameActivity.fontTypeface), 0.01);
        assertNotEquals(widthOf("Hello", Typeface.DEFAULT), widthOf("Hello", goodTimes), 0.01);
    }

    @Test
    public void emptyTextIsRefused() {
        enterText("");
        ViewGroup frame = (ViewGroup) activity.findViewById(R.id.framelayout);
        int children = frame.getChildCount();
        // OK with empty text shows a toast, adds no child and leaves the dialog open.
        inDialog(R.id.textok).performClick();

        assertEquals("Please Enter some Text..!", ShadowToast.getTextOfLatestToast());
        assertEquals(children, frame.getChildCount());
        assertTrue(PhotoFrameActivity.textDialog.isShowing());
    }

    @Test
    public void backClosesTheOpenPanelThenTheDialog() {
        // Only a DOWN event is sent, and the dialog acts on that alone.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        View bottomBar = activity.findViewById(R.id.background_scroll);
        View share = activity.findViewById(R.id.option);
        inDialog(R.id.texttype).performClick();
        assertEquals(View.VISIBLE, PhotoFrameActivity.fontLayout.getVisibility());

        // The first back hides only the font panel: toolMode stays modeText, the dialog stays open
        // and the bottom bar stays hidden.
        PhotoFrameActivity.textDialog.dispatchKeyEvent(back);
        assertEquals(View.INVISIBLE, PhotoFrameActivity.fontLayout.getVisibility());
        assertEquals(PhotoFrameActivity.modeText, PhotoFrameActivity.toolMode);
        assertTrue(PhotoFrameActivity.textDialog.isShowing());
        assertEquals(View.INVISIBLE, bottomBar.getVisibility());

        // The second back dismisses the dialog and brings back the bottom bar and the option
        // button.
        PhotoFrameActivity.textDialog.dispatchKeyEvent(back);
        assertFalse(PhotoFrameActivity.textDialog.isShowing());
        assertEquals(View.VISIBLE, bottomBar.getVisibility());
        assertEquals(View.VISIBLE, share.getVisibility());
    }
}
