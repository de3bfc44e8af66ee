/*
 * Home screen that sets up a shared interstitial ad with a 60-second cooldown, wires ten
 * frame-category tiles and three action buttons, and routes the back key through an exit screen.
 * The ad, its cooldown timer and its counters live in public static fields that onCreate fills and
 * onDestroy clears, and the ad listener checks them before each reload. Tile taps go through
 * FrameClickListener, which claims pendingFrameClick, waits 800 ms on a background thread, then
 * calls openFrameSelection to set FramesSelection.defaultFrameType and start FramesSelection. My
 * Creations opens after MyMarshmallow's storage permission check, either at once or from
 * onRequestPermissionsResult when the grant arrives.
 */
package com.velradex.frame.your.photo.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.velradex.frame.your.photo.AppConstants;
import com.velradex.frame.your.photo.ConnectivityUtils;
import com.velradex.frame.your.photo.R;
import com.velradex.frame.your.photo.exitpage.ExitActivity;
import com.velradex.frame.your.photo.marshmallow.MyMarshmallow;

public class MainActivity extends Activity {

    /**
     * Created in onCreate and set to null in onDestroy; the listener's null checks use this to
     * stop reloading once this screen is gone.
     */
    public static InterstitialAd interstitialAd;
    /**
     * 60 second cooldown, restarted from the ad listener
     */
    public static CountDownTimer adCooldownTimer;
    /**
     * Incremented once per ad close in onAdClosed, and only when a network is available; nothing
     * in this class resets it, not even onDestroy.
     */
    public static int adShowCount = 0;
    /**
     * False while the cooldown is running, true once it has finished
     */
    public static boolean cooldownFinished = false;
    /**
     * Position of the frame button being handled, 0 when none
     */
    static int pendingFrameClick = 0;
    /**
     * Replaced by a fresh request, carrying the test device id from resources, for the first load
     * and for each reload.
     */
    private AdRequest adRequest;
    /**
     * Loaded once in onCreate and shared by the three action buttons, which start it on tap before
     * running their action.
     */
    private Animation buttons_anim;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        MyMarshmallow.initialize(MainActivity.this, getString(R.string.app_name));

        // Counts 60000 ms in 50 ms ticks: each tick holds cooldownFinished at false and onFinish
        // sets it true. It is built here but only started in onAdClosed, so cooldownFinished stays
        // false until 60 s after the first ad close.
        adCooldownTimer = new CountDownTimer(60000, 50) {
            @Override
            public void onTick(long millisUnitFinished) {
                cooldownFinished = false;
            }

            @Override
            public void onFinish() {
                cooldownFinished = true;
            }
        };
        adRequest = new AdRequest.Builder()
                .addTestDevice(getString(R.string.test_device))
                .build();
        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId(getResources().getString(R.string.wall_id));
        // The first load is requested here; the listener set next handles retries after a failure
        // and reloads after each close.
        interstitialAd.loadAd(adRequest);
        // Set an AdListener for the interstitial ad.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            /**
             * Called when an ad request failed.
             */
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load is retried only while this screen's ad is still set and a network
                // is available. Otherwise nothing here requests another ad.
                if (interstitialAd != null && ConnectivityUtils.isNetworkAvailable(MainActivity.this)) {
                    adRequest = new AdRequest.Builder()
                            .addTestDevice(getString(R.string.test_device))
                            .build();
                    interstitialAd.loadAd(adRequest);
                }
            }

            @Override
            public void onAdClosed() {
                // Counting, restarting the cooldown and reloading all happen only while this
                // screen's ad is still set and a network is available. Otherwise adShowCount does
                // not change and cooldownFinished keeps its current value.
                if (interstitialAd != null && ConnectivityUtils.isNetworkAvailable(MainActivity.this)) {
                    adShowCount++;
                    // Counts 60 s from this close, and its first tick sets cooldownFinished back
                    // to false.
                    adCooldownTimer.start();
                    adRequest = new AdRequest.Builder()
                            .addTestDevice(getString(R.string.test_device))
                            .build();
                    interstitialAd.loadAd(adRequest);
                }
            }
        });

        // Kept final so the click handlers below can animate their own button.
        final ImageButton myCreations = (ImageButton) findViewById(R.id.mycreation);
        final ImageButton moreApps = (ImageButton) findViewById(R.id.moreapps);
        final ImageButton rateUs = (ImageButton) findViewById(R.id.rateus);
        View abstract_cats = findViewById(R.id.abstact);
        View beach = findViewById(R.id.beach);
        View christmas = findViewById(R.id.christmas);
        View flower = findViewById(R.id.flower);
        View funny = findViewById(R.id.funny);
        View love = findViewById(R.id.love);
        View nature = findViewById(R.id.nature);
        View romantic = findViewById(R.id.romantic);
        View wall = findViewById(R.id.wall);
        View wedding = findViewById(R.id.wedding);
        buttons_anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_anim);
        if (abstract_cats != null) {
            // Each tile gets a position from 1 to 10 together with its FrameType;
            // openFrameSelection maps the same numbers back in the same order. A tile missing from
            // the layout is simply skipped.
            abstract_cats.setOnClickListener(new FrameClickListener(1, AppConstants.FrameType.ABSTRACTS));
        }
        if (beach != null) {
            beach.setOnClickListener(new FrameClickListener(2, AppConstants.FrameType.BEACH));
        }
        if (christmas != null) {
            christmas.setOnClickListener(new FrameClickListener(3, AppConstants.FrameType.CHRISTMAS));
        }
        if (flower != null) {
            flower.setOnClickListener(new FrameClickListener(4, AppConstants.FrameType.FLOWER));
        }
        if (funny != null) {
            funny.setOnClickListener(new FrameClickListener(5, AppConstants.FrameType.FUNNY));
        }
        if (love != null) {
            love.setOnClickListener(new FrameClickListener(6, AppConstants.FrameType.LOVE));
        }
        if (nature != null) {
            nature.setOnClickListener(new FrameClickListener(7, AppConstants.FrameType.NATURE));
        }
        if (romantic != null) {
            romantic.setOnClickListener(new FrameClickListener(8, AppConstants.FrameType.ROMANTIC));
        }
        if (wall != null) {
            wall.setOnClickListener(new FrameClickListener(9, AppConstants.FrameType.WALL));
        }
        if (wedding != null) {
            wedding.setOnClickListener(new FrameClickListener(10, AppConstants.FrameType.WEDDING));
        }

        myCreations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                myCreations.startAnimation(buttons_anim);
                // When MyMarshmallow reports the permission available, the screen opens at once; a
                // storage grant delivered through onRequestPermissionsResult opens the same
                // screen.
                MyMarshmallow.checkStoragePermission(MainActivity.this, new MyMarshmallow.OnPermissionRequestListener() {
                    @Override
                    public void onPermissionAvailable() {
                        openMyCreations();
                    }
                });

            }
        });

        rateUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateUs.startAnimation(buttons_anim);
                // The rate-us and more-apps buttons differ only in which string resource supplies
                // the URI for the ACTION_VIEW intent.
                Uri uriRate = Uri.parse(getString(R.string.app_url));
                Intent browserIntent_rateus = new Intent(Intent.ACTION_VIEW);
                browserIntent_rateus.setData(uriRate);
                startActivity(browserIntent_rateus);
            }

        });

        moreApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreApps.startAnimation(buttons_anim);
                Uri uriMoreApps = Uri.parse(getString(R.string.more_apps));
                Intent browserIntent_moreapps = new Intent(Intent.ACTION_VIEW);
                browserIntent_moreapps.setData(uriMoreApps);
                startActivity(browserIntent_moreapps);
            }

        });


    }

    /**
     * Open my creation activity
     */
    private void openMyCreations() {

        // The intent uses the application context and is started from a new thread, so this method
        // returns before the activity starts; unlike openFrameSelection, no transition animation
        // is set.
        Thread opener = new Thread(new Runnable() {
            @Override
            public void run() {
                Intent creationsIntent = new Intent(getApplicationContext(), CreationDisplayActivity.class);
                startActivity(creationsIntent);

            }
        });
        opener.start();


    }

    /**
     * Opens next activity(FramesSelection) which shows the frames
     * based on the selected position and type
     */
    private void openFrameSelection(int position, AppConstants.FrameType frameType) {
        Intent intent = new Intent(this, FramesSelection.class);

        // Maps the tile position to FramesSelection's shared defaultFrameType, for example beach,
        // 2, to BEACH. A position outside 1 to 10 leaves the previous value in place.
        switch (position) {
            case 1:
                FramesSelection.defaultFrameType = AppConstants.FrameType.ABSTRACTS;
                break;
            case 2:
                FramesSelection.defaultFrameType = AppConstants.FrameType.BEACH;
                break;
            case 3:
                FramesSelection.defaultFrameType = AppConstants.FrameType.CHRISTMAS;
                break;
            case 4:
                FramesSelection.defaultFrameType = AppConstants.FrameType.FLOWER;
                break;
            case 5:
                FramesSelection.defaultFrameType = AppConstants.FrameType.FUNNY;
                break;
            case 6:
                FramesSelection.defaultFrameType = AppConstants.FrameType.LOVE;
                break;
            case 7:
                FramesSelection.defaultFrameType = AppConstants.FrameType.NATURE;
                break;
            case 8:
                FramesSelection.defaultFrameType = AppConstants.FrameType.ROMANTIC;
                break;
            case 9:
                FramesSelection.defaultFrameType = AppConstants.FrameType.WALL;
                break;
            case 10:
                FramesSelection.defaultFrameType = AppConstants.FrameType.WEDDING;
                break;
        }
        // The position extra is FramesSelection's stored lastPosition, not the tile position; the
        // tile position only chooses defaultFrameType above.
        intent.putExtra(AppConstants.EXTRA_POSITION, FramesSelection.lastPosition);
        // With the listeners built in onCreate, this type is always the one the switch chose for
        // the same tile.
        intent.putExtra("frame_type", frameType);
        startActivity(intent);
        // Slides the new screen in from the right and this one out to the left.
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission results go to MyMarshmallow, which calls back by permission kind; only a
        // storage grant leads to an action here.
        MyMarshmallow.handlePermissionResult(MainActivity.this, requestCode, permissions, grantResults,
                new MyMarshmallow.OnRequestPermissionResultListener() {
                    @Override
                    public void onStoragePermissionGranted() {
                        openMyCreations();
                    }

                    @Override
                    public void onCameraPermissionGranted() {

                    }
                });
    }

    @Override
    public void onBackPressed() {
        Intent in = new Intent(this, ExitActivity.class);
        // Request code 40 is matched in onActivityResult.
        startActivityForResult(in, 40);


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code, a cancel included, finishes this screen once ExitActivity returns.
        if (requestCode == 40) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static ad and cancelling the timer stop later listener callbacks from
        // reloading or counting, and stop onFinish from setting cooldownFinished after this screen
        // is destroyed.
        interstitialAd = null;
        cooldownFinished = false;
        if (adCooldownTimer != null) {
            adCooldownTimer.cancel();
        }
        adCooldownTimer = null;
    }

    /**
     * Stores one tile's position and frame type so that a single class can serve all ten tiles.
     */
    class FrameClickListener implements View.OnClickListener {

        private final int position;
        private final AppConstants.FrameType frameType;

        FrameClickListener(int position, AppConstants.FrameType frameType) {
            this.position = position;
            this.frameType = frameType;
        }

        @Override
        public void onClick(View view) {
            // 0 means no tile is pending, so a tap while another is pending is dropped. For
            // example, tapping beach and then love within 800 ms opens only the beach frames.
            if (pendingFrameClick == 0) {
                pendingFrameClick = position;
                Thread buttonAction = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // Holds the transition back for 800 ms after the tap.
                            Thread.sleep(800);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        } finally {
                            // Runs even when the sleep is interrupted, so the flag is always
                            // cleared and the selection opens. The flag is cleared before
                            // openFrameSelection, so a new tap can be accepted while that screen
                            // is starting.
                            pendingFrameClick = 0;
                            openFrameSelection(position, frameType);
                        }

                    }
                });
                buttonAction.start();
            }
        }
    }
}
