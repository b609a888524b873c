package com.startapp.android.publish.ads.nativead;

import android.content.Context;

import java.util.ArrayList;

/**
 * Stand-in for the StartApp ad SDK's native ad loader (ads are not rebuilt here): it never
 * holds an ad.
 */
public class StartAppNativeAd {
    public StartAppNativeAd(Context context) {
    }

    public ArrayList<NativeAdDetails> getNativeAds() {
        return new ArrayList<>();
    }
}
