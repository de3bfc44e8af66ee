/*
 * Feeds the SunsetClock wallpaper service an image of chosen size through the "bgImagePref"
 * preference, starts an engine on a fake 300x400 surface and reads back the bitmap the engine left
 * in AppConstants.currentBitmap. Each call builds a fresh service and engine but shares that
 * static field. The test therefore holds the first result before the second call overwrites it.
 */
package com.velradex.frame.your.photo;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** The live wallpaper scales the chosen image to the screen height, never narrower than the screen. */
@RunWith(RobolectricTestRunner.class)
public class SunsetClockTest {

    /** A surface of the given size: lockCanvas draws on a bitmap. */
    private static SurfaceHolder screen(int width, int height) {
        // One canvas is created per holder, so every lockCanvas call draws on the same bitmap, and
        // unlockCanvasAndPost only has to accept it.
        final Canvas canvas = new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        return new SurfaceHolder() {
            public Canvas lockCanvas() { return canvas; }
            public Canvas lockCanvas(Rect dirty) { return canvas; }
            public void unlockCanvasAndPost(Canvas c) { }
            public void addCallback(Callback callback) { }
            public void removeCallback(Callback callback) { }
            public boolean isCreating() { return false; }
            public void setType(int type) { }
            public void setFixedSize(int w, int h) { }
            public void setSizeFromLayout() { }
            public void setFormat(int format) { }
            public void setKeepScreenOn(boolean screenOn) { }
            public Surface getSurface() { return null; }
            // The frame is the only place the fake reports its size, so a size the engine reads
            // must come from here.
            public Rect getSurfaceFrame() { return new Rect(0, 0, width, height); }
        };
    }

    private static Bitmap wallpaperFor(int imageWidth, int imageHeight) throws Exception {
        // setupService creates the service and runs its onCreate, so the cache directory and
        // preferences are ready to use.
        SunsetClock service = Robolectric.setupService(SunsetClock.class);
        File image = new File(service.getCacheDir(), "wall.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // commit() writes synchronously, so the path is stored before the engine is created and
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(service).edit()
                .putString("bgImagePref", image.getAbsolutePath()).commit();
        WallpaperService.Engine engine = service.onCreateEngine();
        SurfaceHolder holder = screen(300, 400);
        // onCreate comes before onSurfaceCreated, in the same order the platform uses, and the
        // bitmap is read only after both.
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        // The returned reference stays valid after a later call replaces the static, which is why
        // the tall result can still be checked once the wide one exists.
        return AppConstants.currentBitmap;
    }

    @Test
    public void imageIsScaledToTheScreen() throws Exception {
        // Tall: 100x200 at height 400 would be 200 wide, so it is stretched to the screen width.
        Bitmap tall = wallpaperFor(100, 200);
        assertEquals(300, tall.getWidth());
        assertEquals(400, tall.getHeight());
        // Wide: 400x100 keeps its aspect ratio at height 400.
        Bitmap wide = wallpaperFor(400, 100);
        assertEquals(1600, wide.getWidth());
        assertEquals(400, wide.getHeight());
    }
}
