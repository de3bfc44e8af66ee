package com.velradex.frame.your.photo.activity;

import android.app.Activity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CreationDisplayActivity extends Activity {
    public static List<File> creations = new ArrayList<>();
}
