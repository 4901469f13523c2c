/*
 * Receives the result of an app-open ad load for the owning runnable's impl. A success stores the
 * ad, load time and network, marks the status Cached, reports readiness and shows the ad at once
 * unless one is on screen or this start's timeout has passed. A failure marks NotCached, reports
 * not ready and closes any loading screen.
 */
package com.privotec.ttplugins.tt_plugins_openads

import android.util.Log

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.privotec.ttplugins.tt_plugins_openads.TTPOpenAdsImpl.Companion.kTag
import com.privotec.ttplugins.ttpcore.common.TTPBreadCrumbs
import com.privotec.ttplugins.ttpcore.common.TTPUtils

import java.util.Date
import java.util.Timer
import java.util.TimerTask

class CacheAdLoadCallback(private val owner : CacheAdRunnable) : AppOpenAd.AppOpenAdLoadCallback() {
    override fun onAppOpenAdLoaded(ad: AppOpenAd) {
        owner.impl.mAppOpenAd = ad
        // Starts the four-hour window that isAdAvailable checks.
        owner.impl.loadTime = Date().time
        owner.impl.mAdNetwork = TTPUtils.convertAdMobMedName(ad.responseInfo?.mediationAdapterClassName)
        Log.d(kTag, ": onAppOpenAdLoaded:adNetwork=${owner.impl.mAdNetwork}")
        TTPBreadCrumbs.writeBreadCrumb("TTPOpenAdsImpl:onAppOpenAdLoaded:adNetwork=${owner.impl.mAdNetwork}")
        synchronized(this) { owner.impl.mStatus = CachingAdStatus.Cached }
        owner.impl.sendAdReadyEvent(true)
        // If the load lands after the 10 s loading-screen timeout, the ad is not shown now but
        // stays cached for a later start.
        if (!owner.impl.isShowingAd && !owner.impl.mTimeOutPassed) {
            owner.impl.showAdIfAvailable()
        }
    }

    override fun onAppOpenAdFailedToLoad(loadAdError: LoadAdError) {
        Log.d(kTag, "onAppOpenAdFailedToLoad: ${loadAdError.cause}")
        TTPBreadCrumbs.writeBreadCrumb("TTPOpenAdsImpl:onAdFailedToLoad:onAppOpenAdFailedToLoad=${owner.impl.mAdNetwork} " +
                "error=${loadAdError.cause}")
        synchronized(this) { owner.impl.mStatus = CachingAdStatus.NotCached }
        owner.impl.sendAdReadyEvent(false)
        owner.impl.stopShowingLoadingScreen()
        // In the background nothing is queued; the next onStart can reach handleCaching through
        // showAdIfAvailable.
        if (!owner.impl.mApplicationInBG) {
            // Any pending retry is cancelled, so at most one is queued. Retries happen
            // OPENADS_CACHING_DELAY (30 s) later, and only in the foreground.
            if (owner.impl.mTimer != null) {
                owner.impl.mTimer!!.cancel()
            }
            owner.impl.mTimer = Timer()
            owner.impl.mTimer!!.schedule(object : TimerTask() {
                override fun run() {
                    owner.impl.handleCaching("onAppOpenAdFailedToLoad")
                }
            }, OPENADS_CACHING_DELAY)
        }
    }
}
