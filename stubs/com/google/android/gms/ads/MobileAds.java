// Stand-in for Google Mobile Ads (not served, and an ad service): nothing is fetched or shown.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {}

    public static void initialize(Context context, String applicationCode) {}
}
