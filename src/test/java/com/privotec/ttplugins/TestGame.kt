/*
 * A Robolectric harness for the plugin tests. TestGame builds a created Activity, starts the
 * plugins on it through TTPServiceManager and records each plugin broadcast, then drives the life
 * cycle and connectivity. Its companion idles the main looper and polls for conditions. The fakes
 * below are handed in as given services and keep the listeners the plugins register, so a test can
 * later fire consent updates, remote config values or purchases itself.
 */
package com.privotec.ttplugins

import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.privotec.ttplugins.ttpcore.TTPServiceManager
import com.privotec.ttplugins.ttpcore.enums.AudienceMode
import com.privotec.ttplugins.ttpcore.enums.ConsentType
import com.privotec.ttplugins.ttpcore.interfaces.Analytics
import com.privotec.ttplugins.ttpcore.interfaces.Billing
import com.privotec.ttplugins.ttpcore.interfaces.PrivacySettings
import com.privotec.ttplugins.ttpcore.interfaces.RemoteConfig
import com.privotec.ttplugins.ttpcore.interfaces.TTIDProvider
import com.privotec.ttplugins.ttpcore.interfaces.internal.TTPNoAdsItemPurchased

import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo

import java.util.Collections

/**
 * A game as the tests play it: a plain Activity that starts the plugins from TTPServiceManager in
 * its onCreate, with the optional services given, and keeps the broadcasts the plugins send it.
 */
class TestGame(configuration: String, vararg given: Pair<Class<*>, Any>) {
    /**
     * Only created here, and the plugins register their life-cycle listeners after that. Start and
     * resume wait for foreground, so the first resume the plugins hear is APP_START.
     */
    val controller = Robolectric.buildActivity(Activity::class.java).create()
    val activity: Activity = controller.get()
    val services = TTPServiceManager.ServiceMap()
    /**
     * heard(call) reads it under the list's own lock.
     */
    val heard: MutableList<Intent> = Collections.synchronizedList(mutableListOf())

    init {
        // Given services go in first, so the plugins that TTPServiceManager creates find them in
        // the map.
        given.forEach { (type, service) -> services.addService(type, service) }
        val filter = IntentFilter()
        // Each action is prefix, plugin and call, as in the native delegates' ACTION_PREFIX, for
        // example "com.privotec.ttplugins.openads.onLoaded".
        listOf("openads", "rewardedinterstitials").forEach { plugin ->
            listOf("showLoadingScreen", "closeLoadingScreen", "onLoaded", "onShowFailed", "onShown", "onClosed",
                "adIsReady", "adIsNotReady", "onClosedWithResult").forEach { filter.addAction("com.privotec.ttplugins.$plugin.$it") }
        }
        // Not exported, so only broadcasts from inside the app arrive, as the delegates send them
        // with setPackage.
        activity.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                heard += intent
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED)
        // The receiver is registered first, so no broadcast sent while the plugins start is
        // missed.
        TTPServiceManager(activity, JSONObject(configuration), services)
        // As on Android, the main thread runs what onCreate posted once it returns.
        idle()
    }

    /**
     * Gives null when no such service was added, because Class.cast passes null through.
     */
    fun <T> service(type: Class<T>): T = type.cast(services.getService(type))

    /** The calls heard, by name, each with its extra. */
    fun heard(call: String): List<Any?> = synchronized(heard) {
        // The match is on ".call" at the end, so onShown from both plugins counts together, while
        // "onClosed" does not match onClosedWithResult. Only the first extra is taken:
        // closeLoadingScreen(true) gives true, and a call with no extras gives null.
        heard.filter { it.action!!.endsWith(".$call") }.map { it.extras?.let { e -> e.get(e.keySet().first()) } }
    }

    /** Start and resume, then the connectivity state, as Android delivers it. */
    fun foreground(online: Boolean = true): TestGame {
        // The network is set before start, so anything that checks connectivity on resume already
        // sees it.
        network(online)
        controller.start().resume()
        connectivity(online)
        return this
    }

    fun connectivity(online: Boolean) {
        network(online)
        // The broadcast is how listeners learn of the change; idle delivers it on the main looper.
        activity.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        idle()
    }

    private fun network(online: Boolean) {
        val manager = activity.getSystemService(ConnectivityManager::class.java)
        // Online sets a connected Wi-Fi network, so TTPUtils.isNetworkAvailable returns true.
        // Offline sets no active network, so it returns false.
        shadowOf(manager).setActiveNetworkInfo(if (online) ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) else null)
    }

    companion object {
        const val OPEN_KEY = "ca-app-pub-1000000000000000/1000000001"
        const val REWARDED_KEY = "ca-app-pub-1000000000000000/1000000002"

        fun idle() = shadowOf(Looper.getMainLooper()).idle()

        /** Idles the main thread until the condition holds; work posted from other threads arrives meanwhile. */
        fun waitUntil(condition: () -> Boolean) {
            // At most 300 rounds with a 10 ms sleep each, about three seconds plus the idling,
            // before the test fails.
            for (i in 0 until 300) {
                idle()
                if (condition()) return
                Thread.sleep(10)
            }
            throw AssertionError("condition not met in time")
        }

        /** Idles a while and checks that the condition never held. */
        fun never(condition: () -> Boolean) {
            // Only 20 rounds of 10 ms, about 200 ms, so a condition that becomes true later goes
            // unnoticed.
            for (i in 0 until 20) {
                idle()
                if (condition()) throw AssertionError("condition met")
                Thread.sleep(10)
            }
        }

        /**
         * null when no dialog was shown or the latest one is no longer showing.
         */
        fun shownAd(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

        /**
         * Searches the window's views depth first for a Button labelled "Close"; the !! throws
         * when there is none.
         */
        fun pressClose(dialog: Dialog) = findClose(dialog.window!!.decorView)!!.performClick()

        private fun findClose(view: View): View? = when {
            view is Button && view.text == "Close" -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findClose(view.getChildAt(it)) }
            else -> null
        }
    }
}

/**
 * Both logEvent overloads record alike, dropping targets and flags. endLogEvent records its name
 * with "end:" in front, so named("end:x") finds it.
 */
class RecordingAnalytics : Analytics {
    val events: MutableList<Pair<String, JSONObject?>> = Collections.synchronizedList(mutableListOf())

    override fun logEvent(targets: Long, eventName: String, params: JSONObject?, timed: Boolean) {
        events += eventName to params
    }

    override fun logEvent(targets: Long, eventName: String, params: JSONObject?, timed: Boolean, ttpInternal: Boolean) {
        events += eventName to params
    }

    override fun endLogEvent(eventName: String, params: JSONObject?) {
        events += "end:$eventName" to params
    }

    fun named(name: String): List<JSONObject?> = synchronized(events) { events.filter { it.first == name }.map { it.second } }
}

/**
 * ccpaDoNotSell answers both CCPA questions, and the version is always "2.0". update stores the
 * new consent first, then tells each listener registered through registerToTTID.
 */
class TestPrivacy(var consentType: ConsentType, private val audience: AudienceMode? = null,
                  private val ccpaDoNotSell: Boolean = false) : PrivacySettings {
    private val listeners = mutableListOf<TTIDProvider.Listener>()

    fun update(consent: ConsentType) {
        consentType = consent
        listeners.forEach { it.onConsentUpdate() }
    }

    override fun getConsent() = consentType
    override fun getConsentStr() = consentType.name
    override fun getAudienceMode() = audience
    override fun getVersion() = "2.0"
    override fun isCcpaJurisdiction() = ccpaDoNotSell
    override fun isCcpaDoNotSellMode() = ccpaDoNotSell
    /**
     * Consent form listeners are dropped, so none is ever told.
     */
    override fun addConsentFormListener(listener: PrivacySettings.ConsentFormListener) {}
    override fun registerToTTID(listener: TTIDProvider.Listener) {
        listeners += listener
    }
}

/**
 * Keeps only the last listener, and the parameters asked for are ignored. A test calls
 * listener.onRemoteConfigReady itself.
 */
class TestRemoteConfig : RemoteConfig {
    var listener: RemoteConfig.Listener? = null
    override fun isEnabled() = true
    override fun addListener(listener: RemoteConfig.Listener, parameters: Set<String>) {
        this.listener = listener
    }
}

/**
 * The purchase state is fixed at construction. A test calls the kept listener's noAdsPurchased,
 * while isNoAdsItemPurchased still gives the constructor's value.
 */
class TestBilling(private val purchased: Boolean) : Billing {
    var listener: TTPNoAdsItemPurchased? = null
    override fun registerNoAdsItemPurchasedListener(listener: TTPNoAdsItemPurchased) {
        this.listener = listener
    }
    override fun isNoAdsItemPurchased() = purchased
}
