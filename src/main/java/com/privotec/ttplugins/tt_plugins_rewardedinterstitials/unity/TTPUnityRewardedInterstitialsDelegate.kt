package com.privotec.ttplugins.tt_plugins_rewardedinterstitials.unity

import com.privotec.ttplugins.tt_plugins_rewardedinterstitials.TTPRewardedInterstitialsDelegate
import com.privotec.ttplugins.ttpcore.interfaces.internal.TTPUnityMessenger

import org.json.JSONObject

/**
 * For a Unity game: each call is one message, to the method of the call's name, with the close
 * data (JSON) as its text.
 */
class TTPUnityRewardedInterstitialsDelegate(private val messenger: TTPUnityMessenger) : TTPRewardedInterstitialsDelegate {
    override fun adIsReady() = messenger.unitySendMessage("adIsReady", "")

    override fun adIsNotReady() = messenger.unitySendMessage("adIsNotReady", "")

    override fun onShown() = messenger.unitySendMessage("onShown", "")

    override fun onShowFailed() = messenger.unitySendMessage("onShowFailed", "")

    override fun onClosedWithResult(ilrdData: JSONObject?) = messenger.unitySendMessage("onClosedWithResult", ilrdData?.toString() ?: "")
}
