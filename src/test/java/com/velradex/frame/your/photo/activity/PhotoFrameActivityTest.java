/*
 * Drives the frame editor through its add-photo, tap-to-pick, share, drag and sticker paths on a
 * 360x640 dp screen with native graphics, so drawn pixels can be compared. start grants storage
 * and opens the editor on an abstract frame, and button actions that start another screen happen
 * some time later, so nextStartedAfterDelay advances the fake clock before taking the request.
 * answerPick serves a known, EXIF-rotated JPEG through the content resolver. touch and drag send
 * raw motion events through the view tree so that child views and touch listeners handle them as
 * they would real input.
 */
package com.velradex.frame.your.photo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.velradex.frame.your.photo.AppConstants;
import com.velradex.frame.your.photo.R;
import com.velradex.frame.your.photo.sticker_view.StickerView;
import com.velradex.frame.your.photo.views.MyImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

/** The photo, sticker and save jobs of the frame editor, driven through its buttons. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class PhotoFrameActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Storage is granted before the activity is built, and idling afterwards runs the work posted
     * during setup.
     */
    private PhotoFrameActivity start(int frameNumber) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(app, PhotoFrameActivity.class)
                .putExtra(AppConstants.frameNumberKey, frameNumber)
                .putExtra("frame_type", AppConstants.FrameType.ABSTRACTS);
        PhotoFrameActivity activity = Robolectric.buildActivity(PhotoFrameActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private IntentForResult nextStartedAfterDelay(Activity activity) {
        // 700 ms of fake time covers the delay before a button's screen is started; a missing
        // request fails here, not later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(started);
        return started;
    }

    /** Checks the gallery pick was started and answers it with a 40x20 JPEG, top red, bottom blue, tagged ROTATE_90. */
    private void answerPick(PhotoFrameActivity activity) throws Exception {
        IntentForResult pick = nextStartedAfterDelay(activity);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(1, pick.requestCode);
        // Rows 10 to 19 are painted blue over the red fill, so the top half is red and the bottom
        // half is blue.
        Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        for (int y = 10; y < 20; y++) {
            for (int x = 0; x < 40; x++) {
                photo.setPixel(x, y, Color.BLUE);
            }
        }
        // The image is written to a file first because ExifInterface edits tags in place on a file
        // path; the tagged bytes are then read back.
        File file = new File(app.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        byte[] jpeg = Files.readAllBytes(file.toPath());
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The supplier returns a new stream on every open, so the URI can be opened more than
        // once.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(jpeg));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private static boolean touch(View view, int action, float x, float y) {
        // Down time is 0 and the event has no modifier keys; recycle returns the event to the pool
        // once it has been dispatched.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        boolean handled = view.dispatchTouchEvent(event);
        event.recycle();
        return handled;
    }

    private static RectF shownRect(ImageView view) {
        // The drawable's bounds are mapped through the image matrix, which gives where the image
        // lands inside the view, not inside the parent.
        RectF rect = new RectF(0, 0, view.getDrawable().getIntrinsicWidth(), view.getDrawable().getIntrinsicHeight());
        view.getImageMatrix().mapRect(rect);
        return rect;
    }

    @Test
    public void addPhotoShowsThePickedImageTurnedByItsExifTag() throws Exception {
        PhotoFrameActivity activity = start(0);
        activity.findViewById(R.id.addphoto).performClick();
        answerPick(activity);

        ImageView gallery = (ImageView) activity.findViewById(R.id.galleryimage);
        Bitmap shown = ((BitmapDrawable) gallery.getDrawable()).getBitmap();
        // The 40x20 photo tagged ROTATE_90 is shown as 20x40, so the tag was applied to the
        // pixels.
        assertEquals(20, shown.getWidth());
        assertEquals(40, shown.getHeight());
        // Turned clockwise: the red top of the photo is now its right side.
        assertTrue(Color.red(shown.getPixel(16, 20)) > 200 && Color.blue(shown.getPixel(16, 20)) < 60);
        assertTrue(Color.blue(shown.getPixel(3, 20)) > 200 && Color.red(shown.getPixel(3, 20)) < 60);
    }

    /**
     * Without a frame (the list's extra item), a tap asks, Yes picks again in MATRIX mode, the
     * photo is fitted and centred, the share button saves the capture trimmed to the photo and
     * opens ShareActivityMain, and a drag moves the photo without asking.
     */
    @Test
    public void tapAsksYesPicksAgainThenThePhotoIsPlacedSavedAndDragged() throws Exception {
        // frameNumber equal to abstractFrames.length is one past the last frame index.
        PhotoFrameActivity activity = start(FramesSelection.abstractFrames.length);
        ViewGroup frameLayout = (ViewGroup) activity.findViewById(R.id.framelayout);
        MyImageView gallery = (MyImageView) activity.findViewById(R.id.galleryimage);
        float cx = frameLayout.getWidth() / 2f;
        float cy = frameLayout.getHeight() / 2f;
        touch(frameLayout, MotionEvent.ACTION_DOWN, cx, cy);
        touch(frameLayout, MotionEvent.ACTION_UP, cx, cy);
        // pickRequested is a static on MyImageView, set by the tap itself before any dialog button
        // is pressed.
        assertTrue(MyImageView.pickRequested);
        assertSame(PhotoFrameActivity.alertDialog, ShadowDialog.getLatestDialog());
        assertTrue(PhotoFrameActivity.alertDialog.isShowing());

        PhotoFrameActivity.alertDialog.findViewById(R.id.yes).performClick();
        assertFalse(PhotoFrameActivity.alertDialog.isShowing());
        assertEquals(ImageView.ScaleType.MATRIX, gallery.getScaleType());
        answerPick(activity);
        RectF fitted = shownRect(gallery);
        // With the 20x40 photo in place, being fitted means centred on the frame layout and as
        // tall as the gallery view.
        assertEquals(cx, fitted.centerX(), 1);
        assertEquals(cy, fitted.centerY(), 1);
        assertEquals(gallery.getHeight(), fitted.height(), 1);

        View option = activity.findViewById(R.id.option);
        touch(option, MotionEvent.ACTION_DOWN, 5, 5);
        touch(option, MotionEvent.ACTION_UP, 5, 5);
        Intent share = null;
        long deadline = System.currentTimeMillis() + 10000;
        // Saving runs in the background and the share screen is started through the main looper,
        // so each pass sleeps, idles and skips any other screen that was started.
        while (share == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && new ComponentName(app, ShareActivityMain.class).equals(next.getComponent())) {
                share = next;
            }
        }
        assertNotNull(share);
        File saved = new File(share.getStringExtra("share_path"));
        // The capture is saved in a "Photo Frames" folder directly under external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Photo Frames"), saved.getParentFile());
        Bitmap png = BitmapFactory.decodeFile(saved.getPath());
        // The transparent bands beside the photo are trimmed; every column and row of the photo stays.
        assertEquals(fitted.width(), png.getWidth(), 0);
        assertEquals(fitted.height(), png.getHeight(), 0);

        drag(frameLayout, cx, cy, 30, 40);
        RectF moved = shownRect(gallery);
        // A drag moves the image by exactly its offset, 30 right and 40 down, without rescaling
        // it.
        assertEquals(fitted.left + 30, moved.left, 0.5);
        assertEquals(fitted.top + 40, moved.top, 0.5);
        assertFalse(PhotoFrameActivity.alertDialog.isShowing());
    }

    @Test
    public void aPickedStickerIsAddedDeletedBroughtBackByUndoAndWorkedOnUnderAnother() {
        PhotoFrameActivity activity = start(0);
        activity.findViewById(R.id.stickers).performClick();
        IntentForResult started = nextStartedAfterDelay(activity);
        // Request code 10 identifies the sticker pick, apart from code 1 for the gallery pick.
        assertEquals(10, started.requestCode);
        assertEquals(StickersActivity.class.getName(), started.intent.getComponent().getClassName());

        StickersActivity stickers = Robolectric.buildActivity(StickersActivity.class, started.intent).setup().get();
        GridView grid = (GridView) stickers.findViewById(R.id.grid);
        // The test expects grid position 54 to be drawn as beachicon6.
        grid.performItemClick(grid.getAdapter().getView(54, null, grid), 54, 54);
        assertTrue(stickers.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(stickers).getResultCode());
        // The result carries no data intent, yet a sticker must still appear.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);

        ViewGroup frameLayout = (ViewGroup) activity.findViewById(R.id.framelayout);
        shadowOf(Looper.getMainLooper()).idle();
        // A new sticker is the last child, so it is drawn above everything before it.
        View sticker = frameLayout.getChildAt(frameLayout.getChildCount() - 1);
        assertTrue(sticker instanceof StickerView);
        Bitmap icon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.beachicon6);
        // The icon is centred in the sticker view, so its top-left is half the size difference in
        // from each edge.
        int left = Math.round((sticker.getWidth() - icon.getWidth()) / 2f);
        int top = Math.round((sticker.getHeight() - icon.getHeight()) / 2f);
        Bitmap drawn = Bitmap.createBitmap(sticker.getWidth(), sticker.getHeight(), Bitmap.Config.ARGB_8888);
        sticker.draw(new Canvas(drawn));
        // The middle of the drawn sticker, away from its border and controls, is the icon's.
        int inset = icon.getWidth() / 5;
        int size = icon.getWidth() - 2 * inset;
        assertTrue(Bitmap.createBitmap(drawn, left + inset, top + inset, size, size)
                .sameAs(Bitmap.createBitmap(icon, inset, inset, size, size)));

        View undo = activity.findViewById(R.id.undo);
        assertFalse(undo.isClickable());
        // A press at the icon's top-left corner hits the delete control and removes the sticker at
        // once.
        touch(frameLayout, MotionEvent.ACTION_DOWN, left, top);
        assertEquals(-1, frameLayout.indexOfChild(sticker));
        assertTrue(undo.isClickable());
        // Undo becomes clickable and fully opaque only while there is something to restore.
        assertEquals(1f, undo.getAlpha(), 0);

        undo.performClick();
        // Undo puts back the same view object, not a copy.
        assertSame(frameLayout, sticker.getParent());
        assertFalse(undo.isClickable());

        // The restored sticker goes 130 up, a second one is added on top of it and goes 130 down.
        drag(frameLayout, left + 100, top + 100, 0, -130);
        activity.findViewById(R.id.stickers).performClick();
        shadowOf(activity).receiveResult(nextStartedAfterDelay(activity).intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        View second = frameLayout.getChildAt(frameLayout.getChildCount() - 1);
        drag(frameLayout, left + 100, top + 100, 0, 130);
        // Selecting the lower one, then its corner control shrinks it to 3/4 about its centre, so
        // its delete control moves from left,top-130 to left+25,top-105.
        drag(frameLayout, left + 100, top - 30, 0, 0);
        drag(frameLayout, left + 200, top + 70, -25, -25);
        touch(frameLayout, MotionEvent.ACTION_DOWN, left + 25, top - 105);
        // The delete lands on the selected sticker even though the second one sits above it in
        // drawing order.
        assertEquals(-1, frameLayout.indexOfChild(sticker));
        assertSame(frameLayout, second.getParent());
    }

    private static void drag(View view, float x, float y, float dx, float dy) {
        // A single move event carries the whole offset, so the view gets it in one step between
        // down and up.
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(view, MotionEvent.ACTION_UP, x + dx, y + dy);
    }
}
