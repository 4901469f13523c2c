package com.privotec.ttplugins.tt_plugins_rewardedinterstitials.android

import android.app.Activity
import android.content.Intent

import com.privotec.ttplugins.tt_plugins_rewardedinterstitials.TTPRewardedInterstitialsDelegate

import org.json.JSONObject

/**
 * For a native game: each call is a broadcast inside the app's own package, its action
 * ACTION_PREFIX + the call's name, with the close data (JSON text) as an extra.
 */
class TTPNativeRewardedInterstitialsDelegate(private val activity: Activity) : TTPRewardedInterstitialsDelegate {
    override fun adIsReady() = send("adIsReady")

    override fun adIsNotReady() = send("adIsNotReady")

    override fun onShown() = send("onShown")

    override fun onShowFailed() = send("onShowFailed")

    override fun onClosedWithResult(ilrdData: JSONObject?) = send("onClosedWithResult") { putExtra(EXTRA_DATA, ilrdData?.toString()) }

    private fun send(call: String, extras: Intent.() -> Unit = {}) {
        activity.sendBroadcast(Intent(ACTION_PREFIX + call).setPackage(activity.packageName).apply(extras))
    }

    companion object {
        const val ACTION_PREFIX = "com.privotec.ttplugins.rewardedinterstitials."
        const val EXTRA_DATA = "data"
    }
}
