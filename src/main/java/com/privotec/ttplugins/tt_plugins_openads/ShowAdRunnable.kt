/*
 * Shows the stored app-open ad on the app activity; no-op without one.
 */
package com.privotec.ttplugins.tt_plugins_openads

class ShowAdRunnable(private val owner: ShowAdIfAvailableRunnable) : Runnable {
    override fun run() {
        owner.impl.mAppOpenAd?.show(owner.impl.mAppInfo.activity, owner.impl.fullScreenContentCallback)
    }
}
