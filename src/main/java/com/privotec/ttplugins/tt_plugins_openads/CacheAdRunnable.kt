package com.privotec.ttplugins.tt_plugins_openads

import android.content.res.Configuration

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.appopen.AppOpenAd

/**
 * Run on the UI thread by cacheAd. The load result arrives through the CacheAdLoadCallback kept
 * in impl.loadCallback.
 */
class CacheAdRunnable(val impl: TTPOpenAdsImpl, private val request: AdRequest) : Runnable {
    override fun run() {
        impl.sendAdRequestEvent()
        val callback = CacheAdLoadCallback(this)
        impl.loadCallback = callback
        val activity = impl.mAppInfo.activity
        val orientation =
            if (activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) AppOpenAd.APP_OPEN_AD_ORIENTATION_LANDSCAPE
            else AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT
        AppOpenAd.load(activity, impl.mKey, request, orientation, callback)
    }
}
