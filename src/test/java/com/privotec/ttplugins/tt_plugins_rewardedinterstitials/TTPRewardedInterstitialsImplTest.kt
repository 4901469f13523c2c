/*
 * Tests TTPRewardedInterstitialsImpl through TestGame instances that always share a
 * RecordingAnalytics and a PopupMgr. The PopupMgr records each show and close and answers
 * shouldShow from popupAllows. Extra services per test cover remote config, billing, privacy,
 * banners and a Unity messenger. Most tests foreground a game and wait with loaded() until an ad
 * is cached. They then check readiness, the broadcasts the native game hears, analytics events and
 * the close result JSON.
 */
package com.privotec.ttplugins.tt_plugins_rewardedinterstitials

import android.os.Looper

import com.google.android.gms.ads.MobileAds
import com.privotec.ttplugins.RecordingAnalytics
import com.privotec.ttplugins.TestBilling
import com.privotec.ttplugins.TestGame
import com.privotec.ttplugins.TestGame.Companion.REWARDED_KEY
import com.privotec.ttplugins.TestGame.Companion.never
import com.privotec.ttplugins.TestGame.Companion.pressClose
import com.privotec.ttplugins.TestGame.Companion.shownAd
import com.privotec.ttplugins.TestGame.Companion.waitUntil
import com.privotec.ttplugins.TestPrivacy
import com.privotec.ttplugins.TestRemoteConfig
import com.privotec.ttplugins.ttpcore.common.TTPAdProviderInitializer
import com.privotec.ttplugins.ttpcore.enums.ConsentType
import com.privotec.ttplugins.ttpcore.enums.TTPsourceType
import com.privotec.ttplugins.ttpcore.interfaces.Analytics
import com.privotec.ttplugins.ttpcore.interfaces.BannersNotifier
import com.privotec.ttplugins.ttpcore.interfaces.Billing
import com.privotec.ttplugins.ttpcore.interfaces.OpenAds
import com.privotec.ttplugins.ttpcore.interfaces.PopupMgr
import com.privotec.ttplugins.ttpcore.interfaces.PrivacySettings
import com.privotec.ttplugins.ttpcore.interfaces.RemoteConfig
import com.privotec.ttplugins.ttpcore.interfaces.RewardedInterstitials
import com.privotec.ttplugins.ttpcore.interfaces.internal.TTPUnityMessenger

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TTPRewardedInterstitialsImplTest {
    private val analytics = RecordingAnalytics()
    private val popups = mutableListOf<String>()
    /**
     * This is a var, so a test can change what shouldShow answers after an ad is already cached.
     */
    private var popupAllows = true
    private val popupMgr = object : PopupMgr {
        override fun shouldShow(source: TTPsourceType) = popupAllows
        override fun onRequestShow(source: TTPsourceType) {}
        override fun onShow(source: TTPsourceType) {
            // The entries hold the source name, such as "show TTP_REWARDED_INTERSTITIAL", so tests
            // can tell the ad from its pre-popup.
            popups += "show $source"
        }
        override fun onClose(source: TTPsourceType) {
            popups += "close $source"
        }
        override fun onShowFailed(source: TTPsourceType) {}
    }

    /**
     * analytics and popupMgr come before any extra services in every game.
     */
    private fun game(vararg services: Pair<Class<*>, Any>) =
        TestGame("""{"rewardedInterstitials": {"rewardedInterAdMobKey": "$REWARDED_KEY"}, "testDevices": ["rewarded-device"]}""",
            Analytics::class.java to analytics, PopupMgr::class.java to popupMgr, *services)

    private fun TestGame.rewarded() = service(RewardedInterstitials::class.java)

    /**
     * Returns the same game so calls can be chained, as in game().foreground().loaded().
     */
    private fun TestGame.loaded(): TestGame {
        waitUntil { rewarded().isReady(true) }
        return this
    }

    /**
     * The JSON of the most recent close. last() throws if no onClosedWithResult has been heard
     * yet.
     */
    private fun TestGame.closeData() = JSONObject(heard("onClosedWithResult").last() as String)

    @Test
    fun startWithOnlyThisPluginInitialisesAdMobAndLoads() {
        val game = game().foreground().loaded()
        // No open ads plugin is configured, so this plugin alone must have run the shared AdMob
        // initialiser to its end.
        assertTrue(TTPAdProviderInitializer.getInstance().didFinishPerformOnce())
        assertNull(game.services.getService(OpenAds::class.java))
        assertTrue("rewarded-device" in MobileAds.getRequestConfiguration().testDeviceIds)
    }

    @Test
    fun remoteConfigIsAwaitedAndCanDisableAds() {
        val remote = TestRemoteConfig()
        val game = game(RemoteConfig::class.java to remote).foreground()
        never { game.rewarded().isReady(true) }
        // Even an empty remote config JSON is enough to let loading start.
        remote.listener!!.onRemoteConfigReady(JSONObject())
        game.loaded()
        val disabled = TestRemoteConfig()
        game(RemoteConfig::class.java to disabled).foreground()
        disabled.listener!!.onRemoteConfigReady(JSONObject().put("disableAds", true))
        // The first game already logged one adRequest, so a count above 1 would mean the disabled
        // game requested.
        never { analytics.named("adRequest").size > 1 }
    }

    @Test
    fun loadTellsDelegatesAndAnalyticsAndConnectivityFollows() {
        val game = game().foreground().loaded()
        assertEquals(1, game.heard("adIsReady").size)
        assertTrue(analytics.named("adIsReady").single()!!.getBoolean("isReady"))
        assertEquals(1, analytics.named("Rewarded Interstitials Ad Is Ready").size)
        game.connectivity(false)
        // Going offline at once reports not ready and clears readiness.
        assertEquals(1, game.heard("adIsNotReady").size)
        assertFalse(game.rewarded().isReady(true))
        game.connectivity(true)
        // Coming back online reports ready again at once, with no wait before this check.
        assertEquals(2, game.heard("adIsReady").size)
    }

    @Test
    fun isReadyFollowsPopupManagerAndNoAdsPurchase() {
        val billing = TestBilling(true)
        val game = game(Billing::class.java to billing).foreground().loaded()
        // The billing service is created with true, and isReady(false) answers false until the
        // listener hears noAdsPurchased(false).
        assertFalse(game.rewarded().isReady(false))
        billing.listener!!.noAdsPurchased(false)
        assertTrue(game.rewarded().isReady(false))
        popupAllows = false
        // Once the popup manager refuses, isReady(true) answers false even though the ad is
        // cached.
        assertFalse(game.rewarded().isReady(true))
    }

    @Test
    fun showShowsACachedAdOnce() {
        val game = game()
        // Before foreground nothing is cached, so show returns false and no ad appears.
        assertFalse(game.rewarded().show("early", false))
        assertNull(shownAd())
        game.foreground().loaded()
        assertTrue(game.rewarded().show("level", false))
        waitUntil { shownAd() != null }
        assertEquals(1, game.heard("onShown").size)
        // Showing uses up the cached ad, which is reported as not ready once; a second show
        // returns false.
        assertEquals(1, game.heard("adIsNotReady").size)
        assertTrue("show TTP_REWARDED_INTERSTITIAL" in popups)
        assertFalse(game.rewarded().show("again", false))
    }

    @Test
    fun closeReportsTheRewardAndLoadsTheNextAdASecondLater() {
        val game = game().foreground().loaded()
        game.rewarded().show("level", false)
        waitUntil { shownAd() != null }
        pressClose(shownAd()!!)
        waitUntil { game.heard("onClosedWithResult").isNotEmpty() }
        // A close through pressClose grants the reward. Here network holds the adapter class name,
        // while the open ads plugin reports "admob".
        assertTrue(game.closeData().getBoolean("shouldReward"))
        assertEquals("com.google.ads.mediation.admob.AdMobAdapter", game.closeData().getString("network"))
        assertEquals(1, analytics.named("Rewarded Interstitials Reward Achieved").size)
        assertFalse(game.rewarded().isReady(true))
        // The next load waits one second on the main looper, so it is advanced explicitly before
        // loaded().
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        game.loaded().rewarded().show("level", false)
        waitUntil { shownAd() != null }
        shownAd()!!.cancel()
        waitUntil { game.heard("onClosedWithResult").size == 2 }
        // Cancelling instead of pressing close reports shouldReward false.
        assertFalse(game.closeData().getBoolean("shouldReward"))
    }

    @Test
    fun paidEventLogsRevenue() {
        val game = game().foreground().loaded()
        game.rewarded().show("level", false)
        waitUntil { shownAd() != null }
        val adShows = analytics.named("adShow")
        assertEquals(2, adShows.size)
        // Only the first of the two adShow events carries revenue: 0.0025 with ESTIMATED
        // precision, checked within 1e-9.
        assertEquals(0.0025, adShows[0]!!.getDouble("ilrd_publisher_revenue"), 1e-9)
        assertEquals("ESTIMATED", adShows[0]!!.getString("ilrd_precision"))
        assertFalse(adShows[1]!!.has("ilrd_publisher_revenue"))
        assertEquals("USD", analytics.named("ad_impression").single()!!.getString("currency"))
    }

    @Test
    fun prePopupTellsPopupManagerAndBannersAndIsTimed() {
        val banners = mutableListOf<BannersNotifier.Action>()
        val game = game(BannersNotifier::class.java to BannersNotifier { action, _ -> banners += action })
        game.rewarded().popupShown()
        // The popup calls work before foreground, since they need no loaded ad.
        game.rewarded().popupCancelled()
        assertEquals(listOf("show TTP_REWARDED_INTERSTITIAL_POPUP", "close TTP_REWARDED_INTERSTITIAL_POPUP"), popups)
        assertEquals(listOf(BannersNotifier.Action.PAUSE, BannersNotifier.Action.RESUME), banners)
        assertEquals(1, analytics.named("rvInterPopupShown").size)
        // The timed event ends under the name end:rvInterPopupShown with cancelled set to true.
        assertTrue(analytics.named("end:rvInterPopupShown").single()!!.getBoolean("cancelled"))
    }

    @Test
    fun consentUpdateStartsLoading() {
        val privacy = TestPrivacy(ConsentType.UNKNOWN)
        val game = game(PrivacySettings::class.java to privacy).foreground()
        never { game.rewarded().isReady(true) }
        privacy.update(ConsentType.PA)
        game.loaded()
        // The consent forward names this plugin as rewardedInterstitials.
        assertEquals("rewardedInterstitials", analytics.named("forwardConsent").single()!!.getString("plugin"))
    }

    @Test
    fun unityGameHearsThroughItsMessenger() {
        val messages = mutableListOf<String>()
        val game = game(TTPUnityMessenger::class.java to TTPUnityMessenger { method, text -> messages += "$method($text)" })
        game.foreground().loaded()
        // After one load, the messenger hears exactly adIsReady with empty text, and no broadcast
        // goes out.
        assertEquals(listOf("adIsReady()"), messages)
        assertTrue(game.heard.isEmpty())
    }

    @Test
    fun reportsItsServiceVersion() {
        // The cast is needed because serviceVersion is read from the implementation type.
        assertEquals("2.5.1", (game().rewarded() as TTPRewardedInterstitialsImpl).serviceVersion)
    }
}
