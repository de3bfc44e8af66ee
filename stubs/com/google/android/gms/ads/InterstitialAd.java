/* Stand-in for the Play-services ads SDK (an ad service, not rebuilt here): no network, no real ads. */
package com.google.android.gms.ads;

import android.content.Context;

/** loadAd makes an ad ready; show() of a ready ad uses it up and reports it closed. */
public class InterstitialAd {
    private AdRequest lastRequest;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public AdRequest getLastRequest() {
        return lastRequest;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * The ad is ready at once and onAdLoaded is called synchronously; the real SDK loads over the
     * network asynchronously.
     */
    public void loadAd(AdRequest request) {
        lastRequest = request;
        loaded = true;
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
