/*
 * For each paid event of a loaded ad, reaches the impl through the load callback and sends show
 * event 4 with parameters built from the AdValue, then event 2 without parameters, then a Firebase
 * ad impression.
 */
package com.privotec.ttplugins.tt_plugins_rewardedinterstitials

import android.util.Log

import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.OnPaidEventListener

internal class TTPRewardedInterstitialsPaidEventHandler(private val callback: TTPRewardedInterstitialsLoadCallback) : OnPaidEventListener {
    override fun onPaidEvent(value: AdValue) {
        Log.d(TAG, "onRewardedInterstitialAdLoaded: paidEventHandler block called")
        callback.impl.sendAdShowEvent(4L,
            callback.impl.createILRDParametersFor(value))
        callback.impl.sendAdShowEvent(2L, null)
        callback.impl.sendFirebaseAdImpressionEvent(value)
    }
}
