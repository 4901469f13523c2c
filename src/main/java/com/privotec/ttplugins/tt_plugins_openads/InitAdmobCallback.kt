/*
 * Runs when the Mobile Ads SDK finishes initializing. It logs one line per adapter that has a
 * non-null status, giving its description, state and latency. It then calls onPerformEndCallback
 * on the shared TTPAdProviderInitializer, the same instance whose performOnce started the
 * initialization in TTPOpenAdsImpl.initAdmob.
 */
package com.privotec.ttplugins.tt_plugins_openads

import android.util.Log

import com.google.android.gms.ads.initialization.AdapterStatus
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.privotec.ttplugins.ttpcore.common.TTPAdProviderInitializer

internal object InitAdmobCallback : OnInitializationCompleteListener {
    override fun onInitializationComplete(initializationStatus: InitializationStatus) {
        val sb = StringBuilder()
        Log.d(TTPOpenAdsImpl.kTag, "initAdmob: AdMob initialization complete")
        val statusMap: Map<String, AdapterStatus> = initializationStatus.adapterStatusMap
        for (adapterClass in statusMap.keys) {
            val status = statusMap[adapterClass]
            if (status != null) {
                sb.append("Adapter:$adapterClass")
                    .append(", status: ${status.description}")
                    .append(" state: ${status.initializationState}")
                    .append(" latency : ${status.latency}")
                    .append('\n')
            }
        }
        Log.d(TTPOpenAdsImpl.kTag, "initAdmob: AdMob initialization complete. Adapter Statuses: $sb")
        // Reached after logging whatever state each adapter reports, so a failed adapter does not
        // hold back the end callback.
        TTPAdProviderInitializer.getInstance().onPerformEndCallback()
    }
}
