// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): called members only.
package com.google.ads.mediation.admob;

/** The AdMob network's adapter: its name is what a loaded ad's ResponseInfo reports. */
public final class AdMobAdapter {
}
