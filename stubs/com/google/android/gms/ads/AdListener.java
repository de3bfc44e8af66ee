/* Stand-in for the Play-services ads SDK (an ad service, not rebuilt here): no network, no real ads. */
package com.google.android.gms.ads;

public abstract class AdListener {
    /** Called when an ad is loaded. */
    public void onAdLoaded() {
    }

    /** Called when a shown ad is closed. */
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
