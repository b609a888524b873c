package com.facebook.ads;

/**
 * Stand-in for the Facebook ad SDK's type of this name (ads are not rebuilt here).
 */
public class NativeAdScrollView {
}
