/*
 * Starts the app the way the launcher does and checks that the launch intent resolves to
 * MainActivity and that all thirteen home buttons are visible. It then renders the window's decor
 * view into a bitmap and writes it out as a PNG, on a 360x640 dp xhdpi screen set by the
 * configuration qualifiers. The last assertion only requires that the file is not empty.
 */
package com.velradex.frame.your.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.velradex.frame.your.photo.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The start: the launcher opens the home screen; a PNG of it is written to target/home.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    @Test
    public void launcherOpensTheHomeScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when no activity is declared for the launcher,
        // and the next line would then throw instead of failing an assertion.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        // setup() runs create, start and resume and makes the window visible, so views are laid
        // out before their visibility and size are read.
        Activity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        int[] views = {R.id.abstact, R.id.beach, R.id.christmas, R.id.flower, R.id.funny, R.id.love,
                R.id.nature, R.id.romantic, R.id.wall, R.id.wedding, R.id.mycreation, R.id.rateus, R.id.moreapps};
        for (int id : views) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }

        View screen = home.getWindow().getDecorView();
        // The bitmap takes the laid-out decor size in pixels, which at xhdpi is twice the dp size,
        // about 720x1280.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // directory does not exist.
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(png.length() > 0);
    }
}
