/*
 * Wraps one Google Mobile Ads AdView built for an activity, passing size, unit id, listener and
 * load requests straight through to it and exposing the response details of the last load.
 */
package com.privotec.ttplugins.tt_plugins_banners;

import android.app.Activity;
import android.graphics.Color;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.ResponseInfo;

public class AdViewWrapper {

    private AdView mAdView;

    public AdViewWrapper(Activity activity) {
        mAdView = new AdView(activity);
        // Transparent background, so the view paints no colour of its own around the banner.
        mAdView.setBackgroundColor(Color.TRANSPARENT);
    }
    public AdView getAdView() {
        return mAdView;
    }

    public void setAdSize(AdSize adSize) {
        mAdView.setAdSize(adSize);
    }

    public void setAdUnitId(String adUnitId) {
        mAdView.setAdUnitId(adUnitId);
    }

    public void setAdListener(AdListener adListener) {
        mAdView.setAdListener(adListener);
    }

    public void loadAd(AdRequest adRequest) {
        mAdView.loadAd(adRequest);
    }

    public String getMediationAdapterClassName() {
        // Returns null instead of throwing whenever the response info is null, such as before any
        // load has finished.
        return mAdView.getResponseInfo() != null ? mAdView.getResponseInfo().getMediationAdapterClassName() : null;
    }

    public ResponseInfo getResponseInfo() {
        return mAdView.getResponseInfo();
    }


}
