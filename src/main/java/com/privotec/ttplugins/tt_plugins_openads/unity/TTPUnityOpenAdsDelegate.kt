package com.privotec.ttplugins.tt_plugins_openads.unity

import com.privotec.ttplugins.tt_plugins_openads.TTPOpenAdsDelegate
import com.privotec.ttplugins.ttpcore.interfaces.internal.TTPUnityMessenger

import org.json.JSONObject

/**
 * For a Unity game: each call is one message, to the method of the call's name, with the flag or
 * the ILRD data (JSON) as its text.
 */
class TTPUnityOpenAdsDelegate(private val messenger: TTPUnityMessenger) : TTPOpenAdsDelegate {
    override fun showLoadingScreen() = messenger.unitySendMessage("showLoadingScreen", "")

    override fun closeLoadingScreen(res: Boolean) = messenger.unitySendMessage("closeLoadingScreen", res.toString())

    override fun onLoaded() = messenger.unitySendMessage("onLoaded", "")

    override fun onShowFailed() = messenger.unitySendMessage("onShowFailed", "")

    override fun onShown() = messenger.unitySendMessage("onShown", "")

    override fun onClosed(ilrdData: JSONObject?) = messenger.unitySendMessage("onClosed", ilrdData?.toString() ?: "")
}
