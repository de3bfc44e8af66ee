/*
 * Tests the exit page and the background loader that fills it. Each test serves a temporary site
 * folder from a PromoServer and points ExitActivity's feed URL at it. It also points the
 * saved-feed path and the icon prefix into external storage, then calls
 * ExitPageLoader.refreshInBackground and joins the threads it starts. The feed is JSON with a data
 * array of app_name, app_icon, app_link and version; the loader saves it with local_url entries
 * for the cached icons, and ExitActivity reads that saved copy to fill four slots. The tests cover
 * the full back-then-exit flow, missing caches, syncing of changed slots, unchanged and offline
 * refreshes, and shorter feeds.
 */
package com.velradex.frame.your.photo.exitpage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import com.velradex.frame.your.photo.R;
import com.velradex.frame.your.photo.activity.MainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import promo.PromoServer;

/** The exit page and its promo feed, served by the PromoServer stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExitPageTest {
    /**
     * Four package names, one for each of the page's four slots, in order.
     */
    private static final String[] APPS = {"a.one", "a.two", "a.three", "a.four"};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read when the test object is built, before setUp replaces the static, so that tearDown can
     * put it back.
     */
    private final String publicUrl = ExitActivity.adsJsonUrl;
    private PromoServer server;
    private File site;

    @Before
    public void setUp() throws IOException {
        // Storage permissions are granted so that the loader may write the feed and the icons.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File external = Environment.getExternalStorageDirectory();
        // Redirected into Robolectric's external storage so that the saved feed and icons land
        // where the test can read and plant them.
        ExitActivity.adsJsonPath = external + "/.Nimbo/ads/ads.json";
        ExitActivity.closeImagePrefix = external + "/.Nimbo/ads/close_";
        site = tmp.newFolder("site");
        server = new PromoServer(site);
        server.start();
        ExitActivity.adsJsonUrl = server.baseUrl() + "/4ads/4ads.json";
    }

    @After
    public void tearDown() {
        server.stop();
        ExitActivity.adsJsonUrl = publicUrl;
        // Flags that a run may set, cleared so the next test starts as if nothing had been saved.
        ExitActivity.showProgressImage = false;
        ExitPageLoader.adsSaved = false;
    }

    @Test
    public void backOnHomeShowsTheFeedsFourAppsAndExitEndsTheApp() throws Exception {
        serve(feed(APPS, new int[]{1, 1, 1, 1}), Color.RED);
        refreshAndWait();
        // A refresh from nothing saves all four entries, each with a local_url of closeImagePrefix
        // plus its index and ".png" holding a red icon.
        JSONArray saved = saved();
        assertEquals(4, saved.length());
        for (int i = 0; i < 4; i++) {
            String icon = saved.getJSONObject(i).getString("local_url");
            assertEquals(new File(ExitActivity.closeImagePrefix + i + ".png").getAbsolutePath(), icon);
            assertEquals(Color.RED, pixel(icon));
        }

        // Threads that already exist are excluded, so waitForLoader joins only the loader that
        // MainActivity starts when it is created.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForLoader(before);
        // Back on the home screen opens the exit page for a result with request code 40 instead of
        // finishing.
        main.onBackPressed();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ExitActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(40, started.requestCode);

        // Built from the started intent; it stays open because the saved feed and all its icons
        // exist.
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class, started.intent).setup().get();
        assertFalse(exit.isFinishing());
        int[] titles = {R.id.app_title_1, R.id.app_title_2, R.id.app_title_3, R.id.app_title_4};
        for (int i = 0; i < 4; i++) {
            assertEquals("App " + APPS[i], ((TextView) exit.findViewById(titles[i])).getText().toString());
        }
        ImageView first = exit.findViewById(R.id.app_image_1);
        assertEquals(Color.RED, ((BitmapDrawable) first.getDrawable()).getBitmap().getPixel(0, 0));
        // Tapping slot 1 opens that slot's app_link with ACTION_VIEW.
        first.performClick();
        Intent market = shadowOf(exit).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=a.one", market.getDataString());

        exit.findViewById(R.id.exit).performClick();
        assertTrue(exit.isFinishing());
        // The exit button finishes the page, and a RESULT_CANCELED delivered back to MainActivity
        // then finishes it too.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void exitPageClosesAtOnceWithoutASavedFeedOrIcons() throws Exception {
        // With no saved feed, the page finishes during its own setup.
        assertTrue(Robolectric.buildActivity(ExitActivity.class).setup().get().isFinishing());

        // A saved feed whose cached icons are all gone.
        JSONObject local = feed(APPS, new int[]{1, 1, 1, 1});
        for (int i = 0; i < 4; i++) {
            local.getJSONArray("data").getJSONObject(i).put("local_url", ExitActivity.closeImagePrefix + i + ".png");
        }
        // The saved feed points at icon files that were never written, so the page again finishes
        // at once.
        write(new File(ExitActivity.adsJsonPath), local.toString(2));
        assertTrue(Robolectric.buildActivity(ExitActivity.class).setup().get().isFinishing());
    }

    @Test
    public void syncTakesAChangedAppAndRefetchesTheIconOfANewerVersion() throws Exception {
        // Locally, slot 0 has version 3 and every icon is blue; the server replaces slot 0 with
        // another package at version 5 and raises a.two from 1 to 2.
        saveLocal(feed(APPS, new int[]{3, 1, 1, 1}));
        serve(feed(new String[]{"b.new", "a.two", "a.three", "a.four"}, new int[]{5, 2, 1, 1}), Color.RED);
        refreshAndWait();

        // Slot 0 takes the new app with its version saved as 0, and slot 1 keeps its link. Slots 0
        // and 1 (changed package, higher version) get the red icons again; slots 2 and 3, whose
        // versions match, keep their blue cache.
        JSONArray saved = saved();
        JSONObject changed = saved.getJSONObject(0);
        assertEquals("App b.new", changed.getString("app_name"));
        assertEquals("market://details?id=b.new", changed.getString("app_link"));
        assertEquals(0, changed.getInt("version"));
        assertEquals("market://details?id=a.two", saved.getJSONObject(1).getString("app_link"));
        int[] colors = {Color.RED, Color.RED, Color.BLUE, Color.BLUE};
        for (int i = 0; i < 4; i++) {
            String icon = saved.getJSONObject(i).getString("local_url");
            assertEquals(colors[i], pixel(icon));
        }
    }

    @Test
    public void unchangedFeedSavesNothingAndOfflineTheSavedFeedIsKept() throws Exception {
        // The same versions on both sides, so the refresh has nothing to take.
        File local = saveLocal(feed(APPS, new int[]{2, 2, 2, 2}));
        byte[] content = Files.readAllBytes(local.toPath());
        serve(feed(APPS, new int[]{2, 2, 2, 2}), Color.RED);
        refreshAndWait();
        // Byte-identical and still at the stamped time, which shows the file was not rewritten.
        assertArrayEquals(content, Files.readAllBytes(local.toPath()));
        assertEquals(1_000_000L, local.lastModified());

        // Offline, a server feed with another app in slot 0 is not fetched.
        serve(feed(new String[]{"b.new", "a.two", "a.three", "a.four"}, new int[]{2, 2, 2, 2}), Color.RED);
        // With no active network the refresh fetches nothing, so the new app in slot 0 is not
        // taken and all the cached icons stay blue.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        refreshAndWait();
        assertArrayEquals(content, Files.readAllBytes(local.toPath()));
        assertEquals(1_000_000L, local.lastModified());
        for (int i = 0; i < 4; i++) {
            assertEquals(Color.BLUE, pixel(ExitActivity.closeImagePrefix + i + ".png"));
        }
    }

    @Test
    public void aFeedOfFewerThanFourAppsIsSavedAndThenSynced() throws Exception {
        // Only three apps, although serve still writes four icons.
        serve(feed(new String[]{"a.one", "a.two", "a.three"}, new int[]{1, 1, 1}), Color.RED);
        refreshAndWait();
        assertEquals(3, saved().length());

        // Only the third slot changes package; the synced feed keeps three entries.
        serve(feed(new String[]{"a.one", "a.two", "b.new"}, new int[]{1, 1, 1}), Color.RED);
        refreshAndWait();
        JSONArray saved = saved();
        assertEquals(3, saved.length());
        assertEquals("App b.new", saved.getJSONObject(2).getString("app_name"));
    }

    /** A feed of apps named after their packages, with icons at the server's /icons/i.png. */
    private JSONObject feed(String[] packages, int[] versions) throws JSONException {
        JSONArray data = new JSONArray();
        for (int i = 0; i < packages.length; i++) {
            data.put(new JSONObject().put("app_name", "App " + packages[i])
                    .put("app_icon", server.baseUrl() + "/icons/" + i + ".png")
                    .put("app_link", "market://details?id=" + packages[i])
                    .put("version", versions[i]));
        }
        return new JSONObject().put("data", data);
    }

    /** Puts the feed and four icons of one colour in the served folder. */
    private void serve(JSONObject feed, int color) throws Exception {
        write(new File(site, "4ads/4ads.json"), feed.toString());
        for (int i = 0; i < 4; i++) {
            png(new File(site, "icons/" + i + ".png"), color);
        }
    }

    /** Saves the feed as the local copy (formatted unlike saveAds, dated in 1970) with blue cached icons. */
    private File saveLocal(JSONObject feed) throws Exception {
        // Loops over exactly four entries, so the feed passed in must have at least four.
        for (int i = 0; i < 4; i++) {
            File icon = new File(ExitActivity.closeImagePrefix + i + ".png");
            png(icon, Color.BLUE);
            feed.getJSONArray("data").getJSONObject(i).put("local_url", icon.getAbsolutePath());
        }
        File local = new File(ExitActivity.adsJsonPath);
        write(local, feed.toString(2));
        // Asserted because the lastModified checks later depend on this stamp.
        assertTrue(local.setLastModified(1_000_000L));
        return local;
    }

    private JSONArray saved() throws JSONException {
        // Read through ExitActivity.readAdsJson, so the tests see the saved feed the same way the
        // page does.
        return new JSONObject(ExitActivity.readAdsJson()).getJSONArray("data");
    }

    private void refreshAndWait() throws InterruptedException {
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        ExitPageLoader.refreshInBackground(app);
        waitForLoader(before);
    }

    /** Joins the threads started since before (the refresh, then the saveAds it may start). */
    private static void waitForLoader(Set<Thread> before) throws InterruptedException {
        // One 20-second limit covers every join in the loop together.
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            Thread running = null;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                // Only threads that are new since before and carry a default "Thread-N" name
                // count. The loop repeats because a refresh may start a save thread after it has
                // itself ended.
                if (!before.contains(thread) && thread.getName().matches("Thread-\\d+")) running = thread;
            }
            if (running == null) return;
            // At least 1 ms, since join(0) would wait with no limit.
            running.join(Math.max(1, deadline - System.currentTimeMillis()));
            // Fails once the deadline has passed while a loader thread was still being joined.
            assertTrue("loader still running", System.currentTimeMillis() < deadline);
        }
    }

    /** The top left pixel of a PNG (read through a stream: decodeFile needs java.io opened). */
    private static int pixel(String path) throws IOException {
        try (FileInputStream in = new FileInputStream(path)) {
            // The icons are filled with one colour, so the top left pixel is enough to tell them
            // apart.
            return BitmapFactory.decodeStream(in).getPixel(0, 0);
        }
    }

    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static void png(File file, int color) throws IOException {
        file.getParentFile().mkdirs();
        // A 4x4 bitmap filled with a single colour, written as PNG.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
