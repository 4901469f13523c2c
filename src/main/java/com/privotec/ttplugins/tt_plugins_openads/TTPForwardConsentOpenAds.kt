/*
 * One shared instance that reports the open ads plugin's consent forwarding, with the plugin named
 * "openads".
 */
package com.privotec.ttplugins.tt_plugins_openads

import com.privotec.ttplugins.ttpcore.common.TTPForwardConsent

class TTPForwardConsentOpenAds private constructor() : TTPForwardConsent("openads") {
    companion object {
        private val sInstance = TTPForwardConsentOpenAds()

        fun getInstance(): TTPForwardConsentOpenAds = sInstance
    }
}
