package com.privotec.ttplugins.tt_plugins_openads.android

import android.content.Context
import android.content.Intent

import com.privotec.ttplugins.tt_plugins_openads.TTPOpenAdsDelegate

import org.json.JSONObject

/**
 * For a native game: each call is a broadcast inside the app's own package, its action
 * ACTION_PREFIX + the call's name, with the flag or the ILRD data (JSON text) as extras.
 */
class TTPNativeOpenAdsDelegate(private val context: Context) : TTPOpenAdsDelegate {
    override fun showLoadingScreen() = send("showLoadingScreen")

    override fun closeLoadingScreen(res: Boolean) = send("closeLoadingScreen") { putExtra(EXTRA_RESULT, res) }

    override fun onLoaded() = send("onLoaded")

    override fun onShowFailed() = send("onShowFailed")

    override fun onShown() = send("onShown")

    override fun onClosed(ilrdData: JSONObject?) = send("onClosed") { putExtra(EXTRA_DATA, ilrdData?.toString()) }

    private fun send(call: String, extras: Intent.() -> Unit = {}) {
        context.sendBroadcast(Intent(ACTION_PREFIX + call).setPackage(context.packageName).apply(extras))
    }

    companion object {
        const val ACTION_PREFIX = "com.privotec.ttplugins.openads."
        const val EXTRA_RESULT = "result"
        const val EXTRA_DATA = "data"
    }
}
