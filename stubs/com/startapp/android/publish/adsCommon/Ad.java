package com.startapp.android.publish.adsCommon;

/**
 * Stand-in for the StartApp ad SDK's ad type (ads are not rebuilt here).
 */
public class Ad {
}
