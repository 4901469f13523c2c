/*
 * One shared instance that reports consent forwarding for rewarded interstitials, with the plugin
 * named "rewardedInterstitials"; the private constructor allows no other.
 */
package com.privotec.ttplugins.tt_plugins_rewardedinterstitials

import com.privotec.ttplugins.ttpcore.common.TTPForwardConsent

class TTPForwardConsentRewardedInter private constructor() : TTPForwardConsent("rewardedInterstitials") {
    companion object {
        private val sInstance = TTPForwardConsentRewardedInter()

        fun getInstance(): TTPForwardConsentRewardedInter = sInstance
    }
}
