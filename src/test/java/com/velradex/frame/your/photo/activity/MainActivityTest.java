/*
 * Drives the home screen through its permission prompts, store links and interstitial ad, with
 * Robolectric shadows standing in for the permission system, connectivity, the content resolver,
 * toasts and dialogs. MainActivity, ExitActivity and ExitPageLoader keep static state that
 * outlives a test, so reset runs both before and after each test. Permission answers go through
 * answer, which returns the result intent the platform's request screen would send. Delayed work
 * is awaited either by advancing the main looper's clock with idle or by polling with real sleeps
 * against a 5-second limit.
 */
package com.velradex.frame.your.photo.activity;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.velradex.frame.your.photo.AppConstants;
import com.velradex.frame.your.photo.R;
import com.velradex.frame.your.photo.exitpage.ExitActivity;
import com.velradex.frame.your.photo.exitpage.ExitPageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;

    /** The statics outlive a test in this JVM. */
    @Before
    @After
    public void reset() {
        // app is assigned here and not at declaration, because reset runs before each test, when
        // that test's application exists.
        app = RuntimeEnvironment.getApplication();
        MainActivity.adShowCount = 0;
        MainActivity.cooldownFinished = false;
        ExitActivity.showProgressImage = false;
        ExitPageLoader.adsSaved = false;
    }

    /**
     * Sets what shouldShowRequestPermissionRationale reports for the permission, which decides
     * whether the app explains first or asks at once.
     */
    private void rationale(String permission, boolean due) {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, due);
    }

    /**
     * Advances the main looper's fake clock by ms and runs every task that falls due; idle(0) runs
     * only what is already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void startAsksOnceThenOnlyWhileARationaleIsDue() throws Exception {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(first).getLastRequestedPermission();
        // Code 34 is the launch request for camera and storage together, apart from code 33, which
        // the creations button uses.
        assertEquals(34, request.requestCode);
        assertArrayEquals(new String[]{CAMERA, READ_EXTERNAL_STORAGE}, request.requestedPermissions);
        // The default passed is true, so the assertion holds only if the activity wrote false
        // under "first_time".
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("first_time", true));

        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With "first_time" already false and no rationale set, a second launch asks for nothing.
        assertNull(shadowOf(later).getLastRequestedPermission());

        // Storage and camera held: nothing is asked and the promo refresh runs; offline, it saves
        // the feed from the local copy.
        shadowOf(app).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // A null active network makes the device appear offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity granted = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(granted).getLastRequestedPermission());
        long deadline = System.currentTimeMillis() + 5000;
        // adsSaved is set by work running off the main thread, so the test waits in real time
        // instead of idling the looper.
        while (!ExitPageLoader.adsSaved && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertTrue(ExitActivity.showProgressImage);
        assertTrue(new File(ExitActivity.adsJsonPath).exists());
    }

    @Test
    public void myCreationsAsksForStorage() throws Exception {
        rationale(READ_EXTERNAL_STORAGE, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fresh launch asks for camera and storage first; denying that request clears it, and
        // ShadowToast.reset drops any toast from it so the later toast check sees only the code 33
        // denial.
        answer(main, PackageManager.PERMISSION_DENIED);
        ShadowToast.reset();

        askThroughRationale(main);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(33, request.requestCode);
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Denying storage while a rationale is still due shows a toast instead of offering
        // settings.
        answer(main, PackageManager.PERMISSION_DENIED);
        assertEquals("Sorry.. images cannot be retrieved, please allow storage permission in app settings, to see images",
                ShadowToast.getTextOfLatestToast());

        askThroughRationale(main);
        answer(main, PackageManager.PERMISSION_GRANTED);
        Intent started = null;
        long deadline = System.currentTimeMillis() + 5000;
        // The creations screen starts some time after the grant, so the test polls for it with a
        // 5-second limit.
        while (started == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            started = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(CreationDisplayActivity.class.getName(), started.getComponent().getClassName());

        // "Don't ask again": no rationale, so the system asks at once and a denial offers settings.
        rationale(READ_EXTERNAL_STORAGE, false);
        main.findViewById(R.id.mycreation).performClick();
        answer(main, PackageManager.PERMISSION_DENIED);
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the dialog button posted, which starts the settings screen.
        idle(0);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", page.getAction());
        // The data URI names this app's package, so the settings page opens on its own details.
        assertEquals(Uri.parse("package:com.velradex.frame.your.photo"), page.getData());

        // A request that is cut off comes back with empty arrays.
        main.findViewById(R.id.mycreation).performClick();
        // No assertion follows: the call only has to return normally when given zero-length
        // arrays.
        main.onRequestPermissionsResult(33, new String[0], new int[0]);
    }

    private static void askThroughRationale(Activity main) {
        main.findViewById(R.id.mycreation).performClick();
        // The rationale dialog is searched by its button text "Continue", because the test has no
        // id for that button.
        findText(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), "Continue").performClick();
        // The permission request is made some time after "Continue" is tapped, and 100 ms of fake
        // time lets it happen.
        idle(100);
    }

    /** Answers the pending permission request the way the system does, all with one result. */
    private static void answer(Activity activity, int result) {
        // Requesting permissions starts an activity for result; taking it here also removes it, so
        // each request is answered only once.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // Results match the requested names in length and position, e.g. two names denied give
        // {DENIED, DENIED}.
        int[] results = new int[names.length];
        Arrays.fill(results, result);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    private static View findText(View view, String text) {
        // contentEquals compares any CharSequence, so styled dialog text also matches a plain
        // String.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // The search is depth-first in child order and returns the first match, or null when no
        // view holds the text.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void rateUsAndMoreAppsOpenTheStore() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rateus).performClick();
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Both targets come from string resources, so the test follows whatever the resources
        // hold.
        assertEquals(Uri.parse(main.getString(R.string.app_url)), rate.getData());
        main.findViewById(R.id.moreapps).performClick();
        assertEquals(Uri.parse(main.getString(R.string.more_apps)), shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void interstitialShowsAfterAPickUnderTheCooldown() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertTrue(MainActivity.interstitialAd.isLoaded());
        assertTrue(MainActivity.interstitialAd.getLastRequest().testDevices.contains(main.getString(R.string.test_device)));

        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        Intent open = new Intent(app, PhotoFrameActivity.class)
                .putExtra(AppConstants.frameNumberKey, 0)
                .putExtra("frame_type", AppConstants.FrameType.LOVE);
        PhotoFrameActivity photo = Robolectric.buildActivity(PhotoFrameActivity.class, open).setup().get();
        Uri picked = Uri.parse("content://media/external/images/media/1");
        // An 8x8 JPEG served for the content URI gives the photo screen a real image to decode
        // when the pick is answered.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(picked,
                () -> new ByteArrayInputStream(jpeg.toByteArray()));

        pick(photo, picked);
        // The first pick shows the ad and counts it, and a new ad is already loaded afterwards.
        assertEquals(1, MainActivity.adShowCount);
        assertTrue(MainActivity.interstitialAd.isLoaded());

        idle(1000);
        pick(photo, picked);
        // One second after a show, a pick shows nothing, since the cooldown is still running.
        assertEquals(1, MainActivity.adShowCount);

        idle(60000);
        // A further 60 seconds of fake time, 61 in all, ends the cooldown, so it lasts more than 1
        // second and at most 61.
        assertTrue(MainActivity.cooldownFinished);
        pick(photo, picked);
        assertEquals(2, MainActivity.adShowCount);
        idle(100);
        // Showing the ad clears the flag again, which starts a new cooldown.
        assertFalse(MainActivity.cooldownFinished);
        assertTrue(MainActivity.interstitialAd.isLoaded());

        // Once the home screen is gone, a failed load or a closed ad reloads nothing.
        InterstitialAd ad = MainActivity.interstitialAd;
        // The listener is read by reflection so the test can call it after the home screen is
        // gone.
        Field listener = InterstitialAd.class.getDeclaredField("listener");
        listener.setAccessible(true);
        // The home screen is destroyed before the listener runs, so both the failed load and the
        // closed ad come after it is gone.
        controller.destroy();
        ((AdListener) listener.get(ad)).onAdFailedToLoad(0);
        ad.show();
        assertFalse(ad.isLoaded());
        // The count stays at 2: a show called directly does not raise adShowCount.
        assertEquals(2, MainActivity.adShowCount);
    }

    private static void pick(Activity photo, Uri picked) {
        photo.findViewById(R.id.addphoto).performClick();
        // The add-photo button starts the gallery pick some time later, and 700 ms of fake time
        // lets it happen before the request is taken.
        idle(700);
        ShadowActivity.IntentForResult request = shadowOf(photo).getNextStartedActivityForResult();
        assertNotNull(request);
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        // The answer has RESULT_OK and the picked URI as data, the form a gallery pick returns.
        shadowOf(photo).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
    }
}
