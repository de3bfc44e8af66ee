package com.velradex.frame.your.photo.activity;

import android.app.Activity;

import com.velradex.frame.your.photo.AppConstants;
import com.velradex.frame.your.photo.R;

public class FramesSelection extends Activity {
    public static AppConstants.FrameType defaultFrameType = AppConstants.FrameType.ABSTRACTS;
    public static int lastPosition;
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
}
