/*
 * Receives the result of a rewarded interstitial load and writes it into the shared impl. On
 * success it stores the ad and its mediation adapter name, attaches the full-screen and paid-event
 * callbacks, marks the status Cached, logs readiness and tells every listener; on failure it
 * clears the stored ad, marks NotCached and tells every listener the ad is not ready.
 */
package com.privotec.ttplugins.tt_plugins_rewardedinterstitials

import android.util.Log

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback

internal class TTPRewardedInterstitialsLoadCallback(val impl: TTPRewardedInterstitialsImpl) : RewardedInterstitialAdLoadCallback() {
    override fun onAdLoaded(ad: RewardedInterstitialAd) {
        Log.d(TAG, "onRewardedInterstitialAdLoaded")
        impl.mRewardedInterstitialAd = ad
        impl.mAdNetwork = ad.responseInfo.mediationAdapterClassName
        ad.fullScreenContentCallback = impl.fullScreenContentCallback
        ad.onPaidEventListener = TTPRewardedInterstitialsPaidEventHandler(this)
        // The status changes under the impl lock, and only after the ad and its callbacks are
        // stored, so listeners notified below find them in place.
        synchronized(impl) { impl.mStatus = CachingAdStatus.Cached }
        impl.logAdIsReady(true)
        for (delegate in impl.mListeners) {
            delegate.adIsReady()
        }
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        Log.d(TAG, "onRewardedInterstitialAdFailedToLoad: " + error.message)
        impl.mRewardedInterstitialAd = null
        synchronized(impl) { impl.mStatus = CachingAdStatus.NotCached }
        impl.logAdIsReady(false)
        for (delegate in impl.mListeners) {
            delegate.adIsNotReady()
        }
    }
}
