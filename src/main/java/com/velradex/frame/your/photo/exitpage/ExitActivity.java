/*
 * Exit screen that shows four promoted apps, read from a JSON file cached on external storage,
 * together with rate-us and exit buttons. onCreate reads the file with readAdsJson, parseAds turns
 * it into at most four AdItem entries, and each entry whose local image file exists is bound to
 * one of four fixed image and title views by bindAd. saveAds writes the same JSON shape that
 * parseAds reads, on a new background thread, and the ads list and exitAnimation are shared
 * between onCreate and bindAd.
 */
package com.velradex.frame.your.photo.exitpage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velradex.frame.your.photo.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExitActivity extends Activity {
    public static String adsJsonUrl = "http://www.promo-host.example/promos/4ads/4ads.json";
    /**
     * saveAds writes this file and readAdsJson reads it, so both sides use the same location.
     */
    public static String adsJsonPath = Environment.getExternalStorageDirectory() + "/.Nimbo/ads/ads.json";
    public static String closeImagePrefix = Environment.getExternalStorageDirectory() + "/.Nimbo/ads/close_";

    /**
     * When true, an ad whose image source contains "http" shows a progress placeholder instead of
     * loading the source as a URI.
     */
    public static boolean showProgressImage = false;

    /**
     * Filled by parseAds in JSON order; position i is shown in the i-th image and title view.
     */
    ArrayList<AdItem> ads = new ArrayList<AdItem>();

    private RelativeLayout progressLayout;

    private void hideProgress() {
        if (progressLayout != null) progressLayout.setVisibility(View.GONE);
    }

    private void showProgress() {
        if (progressLayout != null) progressLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_exit_net);

        progressLayout = (RelativeLayout) findViewById(R.id.mainadprogress);

        // The animation must be loaded before the binding loop, because bindAd starts it on every
        // bound image.
        exitAnimation = AnimationUtils.loadAnimation(this, R.anim.exit_anim);
        exitAnimation.setDuration(1700);

        String json = readAdsJson();
        if (json.length() > 0) {
            parseAds(json);
        } else {
            finish();
        }

        // parseAds keeps at most four items, so the layout is filled only when exactly four ads
        // were parsed.
        if (ads.size() < 4) {
            finish();
        } else {
            Button btnRateUs = (Button) findViewById(R.id.rateus);
            Button btnExit = (Button) findViewById(R.id.exit);

            btnRateUs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Uri appUrl = Uri.parse(ExitActivity.this.getString(R.string.app_url));
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(appUrl);
                    startActivity(intent);
                }
            });

            btnExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ExitActivity.this.finish();
                }
            });

            int[] imageIds = new int[]{R.id.app_image_1, R.id.app_image_2, R.id.app_image_3, R.id.app_image_4};
            int[] titleIds = new int[]{R.id.app_title_1, R.id.app_title_2, R.id.app_title_3, R.id.app_title_4};

            showProgress();

            boolean imageDownloaded = false;

            // Scans all ads for at least one image file already on disk.
            for (AdItem ad : ads) {
                File imageFile = new File(ad.localUrl);
                if (imageFile.exists()) {
                    imageDownloaded = true;
                }
            }

            if (!imageDownloaded) {
                finish();
            }

            // Fills the four layout slots in order. A slot whose ad has no local image file is
            // never bound and keeps whatever the layout defines.
            for (int i = 0; i < 4; i++) {
                AdViewHolder holder = new AdViewHolder();
                holder.image = (ImageView) findViewById(imageIds[i]);
                holder.title = (TextView) findViewById(titleIds[i]);
                AdItem ad = ads.get(i);
                File imageFile = new File(ad.localUrl);
                if (imageFile.exists()) bindAd(holder, ad);
            }


            hideProgress();
        }
    }

    /**
     * Reads the "data" array and keeps only entries at indexes 0 to 3. A missing key or wrong type
     * throws JSONException, which ends parsing; the items added before it stay in the list.
     */
    private void parseAds(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            if (obj != JSONObject.NULL) {
                JSONArray list = obj.getJSONArray("data");
                if (list != null && list.length() > 0) {
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject data = list.getJSONObject(i);
                        if (data != JSONObject.NULL && i < 4) {
                            AdItem item = new AdItem();
                            item.appLink = data.getString("app_link");
                            item.appName = data.getString("app_name");
                            item.localUrl = data.getString("local_url");
                            item.iconUrl = data.getString("app_icon");
                            item.packageName = item.appLink.replace("market://details?id=", "");
                            item.version = data.getInt("version");
                            ads.add(item);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }




    /**
     * Returns the file's lines joined with no separators, or an empty string when the file is
     * missing or a read fails. onCreate treats an empty result as having no ads.
     */
    public static String readAdsJson() {
        StringBuilder result = new StringBuilder();
        File adsFile = new File(adsJsonPath);
        if (adsFile.exists()) {
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(adsFile));
                String line;
                while ((line = br.readLine()) != null) {
                    result.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Clears any partial text, so callers never receive half-read JSON.
                if (result.length() > 0) result.delete(0, result.length());
            } finally {
                if (br != null) try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result.toString();
    }

    /**
     * Saves the ads as JSON to the local ads file on a background thread.
     *
     * @param ads AdItem list
     */
    public static void saveAds(final ArrayList<AdItem> ads) {
        // The list is read on the new thread, so callers should not change it until the write has
        // finished.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject obj = new JSONObject();
                JSONArray data = new JSONArray();
                String dataString = null;
                try {
                    for (int i = 0; i < ads.size(); i++) {
                        AdItem item = ads.get(i);
                        JSONObject ad = new JSONObject();
                        ad.put("app_name", item.appName);
                        // A null local path is written as an empty string; on the next read bindAd
                        // then falls back to the icon URL.
                        ad.put("local_url", item.localUrl == null ? "" : item.localUrl);
                        ad.put("app_link", item.appLink);
                        ad.put("app_icon", item.iconUrl);
                        ad.put("version", item.version);
                        data.put(i, ad);
                    }
                    // The package name is not saved, because parseAds rebuilds it from app_link.
                    obj.put("data", data);
                    dataString = obj.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (dataString != null) {
                    FileOutputStream fos = null;
                    try {
                        File file = new File(adsJsonPath);
                        file.getParentFile().mkdirs();
                        // The old file is removed and recreated, so the new content replaces it
                        // completely.
                        if (file.exists()) {
                            file.delete();
                        }
                        file.createNewFile();
                        fos = new FileOutputStream(file);
                        fos.write(dataString.getBytes());
                        // The flag is set only after write returns without an exception.
                        ExitPageLoader.adsSaved = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (fos != null) try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Shows the app name and first sets a loading drawable. The image source is the local path, or
     * the icon URL when the local path is null or empty.
     */
    private void bindAd(AdViewHolder holder, final AdItem ad) {
        holder.title.setText(ad.appName);

        holder.image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.exit_loading));
        String imageUrl = ad.localUrl == null || ad.localUrl.length() == 0 ? ad.iconUrl : ad.localUrl;

        if (imageUrl.contains("http") && showProgressImage) {
            holder.image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.exit_progress));
        } else {
            Uri localUrl = Uri.parse(imageUrl);
            holder.image.setImageURI(localUrl);
        }
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only links with the store prefix open a viewer; any other link makes the tap do
                // nothing.
                if (ad.appLink != null && ad.appLink.startsWith("market://details?id=")) {
                    Uri appUrl = Uri.parse(ad.appLink);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(appUrl);
                    startActivity(intent);
                }
            }
        });
        // All four images share one Animation instance, so they run the same 1700 ms animation.
        holder.image.startAnimation(exitAnimation);
    }

    private Animation exitAnimation;

    /**
     * Groups the image and title views for one slot before they are passed to bindAd.
     */
    class AdViewHolder {
        ImageView image;
        TextView title;
    }
}
