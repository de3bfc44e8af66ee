/*
 * Live wallpaper that paints AppConstants.currentBitmap on black, decoded from the path saved
 * under "bgImagePref". A Handler loop redraws every 50 ms while the wallpaper is visible.
 * Visibility changes start or cancel the loop, onSurfaceCreated starts it, and each frame posts
 * the next only after a successful unlockCanvasAndPost. The bitmap is scaled to the screen height,
 * widened to at least the screen width, and shifted by launcher scroll offsets. The static screen
 * size connects onSurfaceCreated, drawFrame and the scaling code.
 */
package com.velradex.frame.your.photo;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public class SunsetClock extends WallpaperService {

    /**
     * Static, so they hold whatever size the last measuring engine saw. scaleToScreen relies on
     * them being set first.
     */
    static int screenWidth, screenHeight;
    static Context appContext;
    private WallpaperEngine engine;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    @Override
    public Engine onCreateEngine() {
        engine = new WallpaperEngine();
        return engine;
    }

    @Override
    public void onDestroy() {
        engine = null;
        super.onDestroy();
    }

    class WallpaperEngine extends Engine implements
            SharedPreferences.OnSharedPreferenceChangeListener {

        /**
         * Milliseconds between redraws, roughly 20 frames per second.
         */
        private int frameDelay = 50;
        /**
         * Message 0 draws one frame, and drawFrame re-posts it to form the loop. A
         * NullPointerException escaping drawFrame is logged, and this message queues no further
         * frame.
         */
        private Handler drawHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        try {
                            drawFrame();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        break;
                }

            }
        };
        private String backgroundImagePath;
        /**
         * Pixel shift used when drawing, recomputed in onOffsetsChanged only while a bitmap
         * exists.
         */
        private int offsetXPixels, offsetYPixels;
        private float offsetX, offsetY;
        private boolean visible = true;

        /**
         * Limits drawContent's rescale to one run per engine.
         */
        private boolean backgroundLoaded;

        WallpaperEngine() {
            super();
            setTouchEventsEnabled(true);
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);

            SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(SunsetClock.this);
            pref.registerOnSharedPreferenceChangeListener(this);
            // Null when no image was chosen. currentBitmap then keeps whatever it already held.
            backgroundImagePath = pref.getString("bgImagePref", null);
            if (backgroundImagePath != null) {
                try {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // Decodes at full resolution. An unreadable file yields null, while an
                    // OutOfMemoryError is logged and leaves the previous bitmap.
                    opts.inSampleSize = 1;
                    AppConstants.currentBitmap = BitmapFactory.decodeFile(backgroundImagePath, opts);

                } catch (OutOfMemoryError | Exception e) {
                    e.printStackTrace();
                }
            }
            surfaceHolder.setFormat(PixelFormat.RGBA_8888);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            this.visible = visible;
            // Becoming visible starts drawing at once. Hiding removes queued frames so nothing is
            // drawn off-screen.
            if (this.visible) {
                drawHandler.sendEmptyMessage(0);
            } else {
                drawHandler.removeMessages(0);
                System.gc();
            }

        }

        @Override
        public void onDestroy() {
            // Queued frames are removed first so that no draw runs on a destroyed engine.
            drawHandler.removeMessages(0);
            PreferenceManager.getDefaultSharedPreferences(SunsetClock.this)
                    .unregisterOnSharedPreferenceChangeListener(this);
            System.gc();
            super.onDestroy();
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            System.gc();
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            super.onSurfaceCreated(holder);
            System.gc();
            Canvas c = null;
            try {
                // Locks once only to measure the surface and rescale the bitmap. A null canvas or
                // bitmap throws inside this try and is logged.
                c = holder.lockCanvas();
                screenWidth = c.getWidth();
                screenHeight = c.getHeight();
                AppConstants.currentBitmap = scaleToScreen(AppConstants.currentBitmap);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The draw loop starts only when a canvas was locked and then posted without
                // error.
                if (c != null)
                    try {
                        holder.unlockCanvasAndPost(c);
                        drawHandler.sendEmptyMessage(0);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            System.gc();
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset,
                                     float xOffsetStep, float yOffsetStep, int xPixelOffset,
                                     int yPixelOffset) {
            offsetX = xOffset;
            offsetY = yOffset;

            if (AppConstants.currentBitmap != null) {
                // Maps the 0..1 offset across the overflow. For example, a 1080-wide screen, a
                // 1620-wide bitmap and offset 0.5 give (1080-1620)*0.5 = -270, so the image slides
                // left.
                offsetXPixels = (int) (offsetX * (screenWidth - AppConstants.currentBitmap
                        .getWidth()));
                offsetYPixels = (int) (offsetY * (screenHeight - AppConstants.currentBitmap
                        .getHeight()));
            }

            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep,
                    xPixelOffset, yPixelOffset);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPref,
                                              String key) {
        }

        /**
         * Does nothing when hidden. Because nothing is re-posted, this also ends the loop until
         * visibility returns.
         */
        void drawFrame() {

            if (visible) {
                SurfaceHolder holder = getSurfaceHolder();
                Canvas c = null;
                try {
                    c = holder.lockCanvas();
                    if (c != null) {
                        // Only the height is refreshed here; the width keeps its value from
                        // onSurfaceCreated.
                        screenHeight = c.getHeight();

                        drawContent(c);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (c != null)
                        try {
                            holder.unlockCanvasAndPost(c);
                            // The next frame is queued only after this one is posted, so a failed
                            // lock stops the chain.
                            drawHandler.sendEmptyMessageDelayed(0, frameDelay);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                }

            }

        }

        private void drawContent(Canvas c) {

            // Draw background
            c.drawColor(Color.BLACK);
            // Runs once, and not in preview. A bitmap already fitted to this screen keeps its
            // size, because the ratio is 1 and its width already covers the screen.
            if (!backgroundLoaded && !isPreview() && AppConstants.currentBitmap != null) {
                AppConstants.currentBitmap = scaleToScreen(AppConstants.currentBitmap);
                backgroundLoaded = true;
            }
            if (AppConstants.currentBitmap != null)
                c.drawBitmap(AppConstants.currentBitmap, offsetXPixels, offsetYPixels, null);

        }

        /**
         * Fits the height exactly, keeping the aspect ratio unless the result is narrower than the
         * screen. For example, 1000x2000 on 1080x1920 gives ratio 0.96 and width 960, raised to
         * 1080, so the output is 1080x1920. A zero screen height makes createScaledBitmap throw.
         */
        private Bitmap scaleToScreen(Bitmap bm) {
            int intrinW = bm.getWidth();
            int intrinH = bm.getHeight();
            double ratio = screenHeight / (double) intrinH;
            int scaledWidth = (int) (intrinW * ratio);
            if (scaledWidth < screenWidth) {
                scaledWidth = screenWidth;
            }

            return Bitmap.createScaledBitmap(bm, scaledWidth, screenHeight, false);
        }

    }
}
