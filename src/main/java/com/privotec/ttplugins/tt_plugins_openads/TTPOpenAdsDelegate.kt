package com.privotec.ttplugins.tt_plugins_openads

import org.json.JSONObject

/**
 * What the open ads service tells its listeners: the game (native or Unity), then the popup
 * manager and banners.
 */
interface TTPOpenAdsDelegate {
    fun showLoadingScreen()

    /** res: the loading screen closes without an ad on screen. */
    fun closeLoadingScreen(res: Boolean)

    fun onLoaded()

    fun onShowFailed()

    fun onShown()

    /** ilrdData: the shown ad's impression-level revenue data; null when nothing was shown. */
    fun onClosed(ilrdData: JSONObject?)
}
