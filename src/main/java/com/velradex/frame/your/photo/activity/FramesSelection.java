/*
 * Resolves the frame type from the frame_type extra or the static default, shows that type's
 * drawable array in a ViewPager with the PageTransformer attached, and opens the page given by the
 * EXTRA_POSITION extra. A page tap stores the index in the static lastPosition, then starts
 * PhotoFrameActivity with the index under frameNumberKey and the type under frame_type. The static
 * arrays and fields are shared with other screens. Each array holds three drawables, so page
 * indices run from 0 to 2.
 */
package com.velradex.frame.your.photo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velradex.frame.your.photo.AppConstants;
import com.velradex.frame.your.photo.PageTransformer;
import com.velradex.frame.your.photo.R;

/**
 * Shows the frames of one type, one per page. A tap on a page opens PhotoFrameActivity with that
 * frame.
 */
public class FramesSelection extends Activity {
    /**
     * Read here only when the intent carries no frame_type extra.
     */
    public static AppConstants.FrameType defaultFrameType = AppConstants.FrameType.ABSTRACTS;
    /**
     * The page index last tapped, as an index into the current type's array, not a drawable id.
     */
    public static int lastPosition;
    /**
     * One array per frame type; framesOf picks the array, and a page index is an index into it.
     */
    public static int[] abstractFrames = {R.drawable.frame_abstract1, R.drawable.frame_abstract2, R.drawable.frame_abstract3};
    public static int[] beachFrames = {R.drawable.frame_beach1, R.drawable.frame_beach2, R.drawable.frame_beach3};
    public static int[] christmasFrames = {R.drawable.frame_christmas1, R.drawable.frame_christmas2, R.drawable.frame_christmas3};
    public static int[] flowerFrames = {R.drawable.frame_flower1, R.drawable.frame_flower2, R.drawable.frame_flower3};
    public static int[] funnyFrames = {R.drawable.frame_funny1, R.drawable.frame_funny2, R.drawable.frame_funny3};
    public static int[] loveFrames = {R.drawable.frame_love1, R.drawable.frame_love2, R.drawable.frame_love3};
    public static int[] natureFrames = {R.drawable.frame_nature1, R.drawable.frame_nature2, R.drawable.frame_nature3};
    public static int[] romanticFrames = {R.drawable.frame_romantic1, R.drawable.frame_romantic2, R.drawable.frame_romantic3};
    public static int[] wallFrames = {R.drawable.frame_wall1, R.drawable.frame_wall2, R.drawable.frame_wall3};
    public static int[] weddingFrames = {R.drawable.frame_wedding1, R.drawable.frame_wedding2, R.drawable.frame_wedding3};

    /**
     * Resolved once in onCreate and passed along with every frame opened from this screen.
     */
    private AppConstants.FrameType frameType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frames_selection);

        // Without a "frame_type" extra the type last set by MainActivity is shown.
        frameType = (AppConstants.FrameType) getIntent().getSerializableExtra("frame_type");
        if (frameType == null) {
            frameType = defaultFrameType;
        }

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // The adapter is set before setCurrentItem, so the pager knows how many pages exist when
        // it moves.
        pager.setAdapter(new FramesAdapter(framesOf(frameType)));
        new PageTransformer().attachTo(pager);
        // Without the extra the first frame is shown. ViewPager clamps an index past the end to
        // the last page.
        pager.setCurrentItem(getIntent().getIntExtra(AppConstants.EXTRA_POSITION, 0));
    }

    /**
     * The frame drawables of a type.
     */
    private static int[] framesOf(AppConstants.FrameType type) {
        // ABSTRACTS and any type without its own case fall to the default branch. onCreate
        // replaces a null type first, because switching on a null enum throws.
        switch (type) {
            case BEACH:
                return beachFrames;
            case CHRISTMAS:
                return christmasFrames;
            case FLOWER:
                return flowerFrames;
            case FUNNY:
                return funnyFrames;
            case LOVE:
                return loveFrames;
            case NATURE:
                return natureFrames;
            case ROMANTIC:
                return romanticFrames;
            case WALL:
                return wallFrames;
            case WEDDING:
                return weddingFrames;
            default:
                return abstractFrames;
        }
    }

    /**
     * Remembers the frame's index and opens it in PhotoFrameActivity.
     */
    private void openFrame(int position) {
        // Stored before the activity is started.
        lastPosition = position;
        Intent intent = new Intent(this, PhotoFrameActivity.class);
        intent.putExtra(AppConstants.frameNumberKey, position);
        // Same key this activity reads, so the resolved type, default included, is carried
        // forward.
        intent.putExtra("frame_type", frameType);
        startActivity(intent);
    }

    /**
     * One ImageView per frame, fitted to the page. A tap on the page opens its frame.
     */
    private class FramesAdapter extends PagerAdapter {

        private final int[] frames;

        FramesAdapter(int[] frames) {
            this.frames = frames;
        }

        @Override
        public int getCount() {
            return frames.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity check
            // matches a page to its key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // A fresh view is built whenever the pager instantiates a position. The pager keeps
            // only pages near the current one.
            ImageView page = new ImageView(FramesSelection.this);
            page.setScaleType(ImageView.ScaleType.FIT_CENTER);
            page.setImageResource(frames[position]);
            page.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is captured as final, so each page opens its own index.
                    openFrame(position);
                }
            });
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Undoes the addView from instantiateItem. The key object is the page view.
            container.removeView((View) object);
        }
    }
}
