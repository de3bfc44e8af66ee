/*
 * Exercises the creations gallery and the share screen end to end under Robolectric. PNGs written
 * into the external "Photo Frames" folder are listed newest first by CreationDisplayActivity. A
 * grid click opens ShareActivityMain with the path, position and creation flag. On that screen a
 * swipe moves the flipper, and a confirmed delete removes the shown file and returns its path so
 * the gallery drops it. The second test drives a share button with and without its target package
 * installed, then sets the wallpaper and checks the copied file, the saved preference and the
 * live-wallpaper intent. The two tests share only the storage folder that savePng writes to.
 */
package com.velradex.frame.your.photo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.velradex.frame.your.photo.AViewFlipper;
import com.velradex.frame.your.photo.R;
import com.velradex.frame.your.photo.SunsetClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** My Creations and the share screen. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityMainTest {

    /**
     * Writes a blank 40x30 PNG into the folder the gallery lists and stamps its modification time,
     * because the gallery orders files by that time and not by name.
     */
    private static File savePng(String name, long modified) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Photo Frames");
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Stamped only after the stream is closed, so that writing the file cannot overwrite the
        // chosen time.
        file.setLastModified(modified);
        return file;
    }

    /**
     * Sends one raw touch event straight to a view at height 300; down is the gesture's start time
     * and at is this event's time, so an UP sent 50 ms after its DOWN reads as a tap. The event is
     * recycled once it has been dispatched.
     */
    private static void touch(View target, int action, float x, long down, long at) {
        MotionEvent event = MotionEvent.obtain(down, at, action, x, 300, 0);
        target.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void myCreationsOpenFlingAndDelete() throws Exception {
        // The older file gets the smaller time (1,000,000 ms against 2,000,000 ms), so it must
        // come second in the list.
        File older = savePng("effects_1.png", 1_000_000L);
        File newer = savePng("effects_2.png", 2_000_000L);
        Activity creations = Robolectric.buildActivity(CreationDisplayActivity.class).setup().get();
        GridView grid = creations.findViewById(R.id.creations_grid);
        assertEquals(2, grid.getAdapter().getCount());
        // The static list is read directly, and the checks prove that it is sorted newest first.
        assertEquals(newer, CreationDisplayActivity.creations.get(0));
        assertEquals(older, CreationDisplayActivity.creations.get(1));

        // Clicks position 1, the older file, so the intent that is started must carry its path and
        // position 1.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Intent open = shadowOf(creations).getNextStartedActivity();
        assertEquals(ShareActivityMain.class.getName(), open.getComponent().getClassName());
        assertEquals(older.getAbsolutePath(), open.getStringExtra("share_path"));
        assertTrue(open.getBooleanExtra("isCreation", false));
        assertEquals(1, open.getIntExtra("position", -1));

        // Built from the very intent the gallery started, so the flipper opens on child 1, which
        // is the position extra.
        ShareActivityMain share = Robolectric.buildActivity(ShareActivityMain.class, open).setup().get();
        AViewFlipper flipper = share.findViewById(R.id.viewFlipper);
        assertEquals(1, flipper.getDisplayedChild());

        // A fast swipe to the left through the activity shows the other creation.
        long down = SystemClock.uptimeMillis();
        // Dispatched to the activity rather than the flipper: x falls from 400 to 100 within 30
        // ms, a leftward fling that brings child 0, the newer file, into view.
        MotionEvent[] swipe = {
                MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 400, 300, 0),
                MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, 300, 300, 0),
                MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, 200, 300, 0),
                MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_UP, 100, 300, 0)};
        for (MotionEvent event : swipe) {
            share.dispatchTouchEvent(event);
        }
        assertEquals(0, flipper.getDisplayedChild());

        View delete = share.findViewById(R.id.delete);
        // Tapped with a raw DOWN and then an UP 50 ms later at x=5, instead of performClick.
        touch(delete, MotionEvent.ACTION_DOWN, 5, down, down);
        touch(delete, MotionEvent.ACTION_UP, 5, down, down + 50);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Confirming deletes the file now on screen (the newer one, after the swipe), not the one
        // the screen opened with, and then finishes with RESULT_OK and deleted_path.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertFalse(newer.exists());
        assertTrue(older.exists());
        assertTrue(share.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        Intent result = shadowOf(share).getResultIntent();
        assertEquals(newer.getAbsolutePath(), result.getStringExtra("deleted_path"));

        // Delivers the result to the gallery as a returning activity would, so the gallery removes
        // the deleted path and the adapter shrinks from 2 to 1.
        shadowOf(creations).receiveResult(open, Activity.RESULT_OK, result);
        assertEquals(1, CreationDisplayActivity.creations.size());
        assertEquals(older, CreationDisplayActivity.creations.get(0));
        assertEquals(1, grid.getAdapter().getCount());
    }

    /**
     * Clicks a view, then runs 400 ms of fake time on the main looper, so that any work the click
     * posts with a delay has run before the test checks toasts or started activities.
     */
    private static void clickAndAnimate(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void shareButtonsAndWallpaper() throws Exception {
        // Opened with only share_path and no isCreation flag, so the gif button shows and delete
        // stays invisible.
        File png = savePng("effects_3.png", 3_000_000L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivityMain.class)
                .putExtra("share_path", png.getAbsolutePath());
        Activity share = Robolectric.buildActivity(ShareActivityMain.class, intent).setup().visible().get();
        assertEquals(View.VISIBLE, share.findViewById(R.id.gif).getVisibility());
        assertEquals(View.INVISIBLE, share.findViewById(R.id.delete).getVisibility());

        // Without the target package installed, the click shows a toast and starts nothing.
        clickAndAnimate(share, R.id.whatsapp);
        assertEquals("WhatsApp is not currently installed on your phone", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(share).getNextStartedActivity());

        // Registering a PackageInfo with the shadow package manager makes the package count as
        // installed, so the second click sends ACTION_SEND addressed to that package.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        whatsapp.applicationInfo = new ApplicationInfo();
        whatsapp.applicationInfo.packageName = "com.whatsapp";
        shadowOf(share.getPackageManager()).installPackage(whatsapp);
        clickAndAnimate(share, R.id.whatsapp);
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        // The stream is a content URI under the app's provider authority, not a file path to the
        // PNG.
        Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals(share.getString(R.string.provider), uri.getAuthority());

        // The wallpaper button copies the PNG into a hidden .wallpaper folder (checked by equal
        // length) and stores that path under bgImagePref. It then opens the live-wallpaper change
        // screen for SunsetClock.
        share.findViewById(R.id.sh_setwall).performClick();
        File wallpaper = new File(Environment.getExternalStorageDirectory(), "Photo Frames/.wallpaper/wallpaper.png");
        assertEquals(png.length(), wallpaper.length());
        assertEquals(wallpaper.getAbsolutePath(), PreferenceManager.getDefaultSharedPreferences(share)
                .getString("bgImagePref", null));
        Intent wall = shadowOf(share).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, wall.getAction());
        assertEquals(new ComponentName(share, SunsetClock.class),
                wall.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }
}
