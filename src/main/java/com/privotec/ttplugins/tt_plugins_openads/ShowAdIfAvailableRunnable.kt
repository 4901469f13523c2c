package com.privotec.ttplugins.tt_plugins_openads

/**
 * Started on a thread of its own by showAdIfAvailable; the ad is shown on the UI thread.
 */
class ShowAdIfAvailableRunnable(val impl: TTPOpenAdsImpl) : Runnable {
    override fun run() {
        impl.mAppInfo.activity.runOnUiThread(ShowAdRunnable(this))
    }
}
