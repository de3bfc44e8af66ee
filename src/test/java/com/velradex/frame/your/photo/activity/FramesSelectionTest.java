/*
 * Walks from a home-screen category tap to the frame list and on to the photo editor, checking the
 * extras passed at each step. The launch from the home screen shows up some time after the click,
 * so the test polls for it in real time. It also checks that a second category tapped while the
 * first is pending starts nothing. The frame pager is then driven by tapping its second page, and
 * the editor must show that frame's drawable.
 */
package com.velradex.frame.your.photo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.velradex.frame.your.photo.AppConstants;
import com.velradex.frame.your.photo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

/** A category on the home screen opens its frames; a tapped frame opens under the photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FramesSelectionTest {

    /**
     * MainActivity.pendingFrameClick and FramesSelection.lastPosition are static and survive
     * between tests in one JVM, so each test starts from 0.
     */
    @Before
    public void reset() {
        MainActivity.pendingFrameClick = 0;
        FramesSelection.lastPosition = 0;
    }

    @Test
    public void categoryOpensItsFramesAndATappedFrameOpensInThePhotoScreen() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Empties the record of started activities, so the next one taken can only come from the
        // category clicks.
        while (app.getNextStartedActivity() != null) {
            // drop what the start itself opened
        }

        home.findViewById(R.id.love).performClick();
        home.findViewById(R.id.beach).performClick();
        Intent toFrames = null;
        // The launch arrives some time after the click, so the test polls with real sleeps and a
        // 5-second limit instead of running the looper once.
        long deadline = System.currentTimeMillis() + 5000;
        while (toFrames == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            toFrames = app.getNextStartedActivity();
        }
        assertNotNull(toFrames);
        assertEquals(FramesSelection.class.getName(), toFrames.getComponent().getClassName());
        // The first click wins: the intent carries LOVE even though beach was tapped afterwards.
        assertEquals(AppConstants.FrameType.LOVE, toFrames.getSerializableExtra("frame_type"));
        // The beach click came while love was pending: it must not open a second screen.
        Thread.sleep(200);
        // Runs anything the beach click may have posted, so a delayed second launch would be
        // recorded before the null check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(app.getNextStartedActivity());

        Activity frames = Robolectric.buildActivity(FramesSelection.class, toFrames).setup().get();
        ViewPager pager = (ViewPager) frames.findViewById(R.id.pager);
        // The LOVE category offers three frames, positions 0 to 2.
        assertEquals(3, pager.getAdapter().getCount());
        View secondPage = null;
        // Page positions are read from layout: with pages one pager width apart, the page whose
        // left edge equals the width is position 1.
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pages sit side by side, the second one a page width to the right.
            if (pager.getChildAt(i).getLeft() == pager.getWidth()) {
                secondPage = pager.getChildAt(i);
            }
        }
        // A pager of width 0 would let position 0, whose left is also 0, match the search, so the
        // width must be positive.
        assertTrue(pager.getWidth() > 0);
        secondPage.performClick();
        Intent toPhoto = shadowOf(frames).getNextStartedActivity();
        assertEquals(PhotoFrameActivity.class.getName(), toPhoto.getComponent().getClassName());
        // Frame numbers are zero-based, so the second page sends 1.
        assertEquals(1, toPhoto.getIntExtra(AppConstants.frameNumberKey, -1));
        assertEquals(AppConstants.FrameType.LOVE, toPhoto.getSerializableExtra("frame_type"));
        // The tap also stores the page position in the static FramesSelection.lastPosition.
        assertEquals(1, FramesSelection.lastPosition);

        Activity photo = Robolectric.buildActivity(PhotoFrameActivity.class, toPhoto).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) photo.findViewById(R.id.frame)).getDrawable()).getBitmap();
        Bitmap love2 = BitmapFactory.decodeResource(photo.getResources(), R.drawable.frame_love2);
        Bitmap love1 = BitmapFactory.decodeResource(photo.getResources(), R.drawable.frame_love1);
        // sameAs compares pixels, and the love1 check ensures the match is to frame 2 specifically
        // and not to any frame.
        assertTrue(shown.sameAs(love2));
        assertFalse(shown.sameAs(love1));
    }
}
