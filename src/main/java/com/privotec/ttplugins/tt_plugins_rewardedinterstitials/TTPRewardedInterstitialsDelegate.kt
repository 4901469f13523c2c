package com.privotec.ttplugins.tt_plugins_rewardedinterstitials

import org.json.JSONObject

/**
 * What the rewarded interstitials service tells its listeners: the game (native or Unity), then
 * the popup manager and banners.
 */
interface TTPRewardedInterstitialsDelegate {
    fun adIsReady()

    fun adIsNotReady()

    fun onShown()

    fun onShowFailed()

    /** ilrdData: "shouldReward" and the shown ad's impression-level revenue data. */
    fun onClosedWithResult(ilrdData: JSONObject?)
}
