/*
 * Tests TTPOpenAdsImpl through TestGame instances. Each instance gets an openads configuration and
 * a shared RecordingAnalytics, plus whatever privacy, billing, remote config, banner or messenger
 * services a test passes in. Most tests foreground a game and then wait for, or rule out, ad
 * requests, shown ads, broadcasts the native game hears, and analytics events. Because analytics
 * is shared, counts add up across every game built within one test.
 */
package com.privotec.ttplugins.tt_plugins_openads

import android.content.Context

import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.internal.StandInAd
import com.privotec.ttplugins.RecordingAnalytics
import com.privotec.ttplugins.TestBilling
import com.privotec.ttplugins.TestGame
import com.privotec.ttplugins.TestGame.Companion.OPEN_KEY
import com.privotec.ttplugins.TestGame.Companion.never
import com.privotec.ttplugins.TestGame.Companion.pressClose
import com.privotec.ttplugins.TestGame.Companion.shownAd
import com.privotec.ttplugins.TestGame.Companion.waitUntil
import com.privotec.ttplugins.TestPrivacy
import com.privotec.ttplugins.TestRemoteConfig
import com.privotec.ttplugins.ttpcore.enums.AudienceMode
import com.privotec.ttplugins.ttpcore.enums.ConsentType
import com.privotec.ttplugins.ttpcore.interfaces.Analytics
import com.privotec.ttplugins.ttpcore.interfaces.BannersNotifier
import com.privotec.ttplugins.ttpcore.interfaces.Billing
import com.privotec.ttplugins.ttpcore.interfaces.OpenAds
import com.privotec.ttplugins.ttpcore.interfaces.PrivacySettings
import com.privotec.ttplugins.ttpcore.interfaces.RemoteConfig
import com.privotec.ttplugins.ttpcore.interfaces.internal.TTPUnityMessenger

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TTPOpenAdsImplTest {
    /**
     * Shared by all games one test builds, so requests() counts across them: the consent test
     * expects totals of 1 and then 2 over three games.
     */
    private val analytics = RecordingAnalytics()

    /**
     * The key is written into the JSON text as given, so key = "" yields "appOpenAdMobKey": "".
     * Any extra services are added after the Analytics entry.
     */
    private fun game(vararg services: Pair<Class<*>, Any>, key: String = OPEN_KEY, events: Analytics = analytics) =
        TestGame("""{"openads": {"appOpenAdMobKey": "$key"}, "testDevices": ["open-device"]}""", Analytics::class.java to events, *services)

    /**
     * The cast gives access to the fields mAppOpenAd and mTimer; it throws if OpenAds is bound to
     * another type.
     */
    private fun TestGame.openAds() = service(OpenAds::class.java) as TTPOpenAdsImpl

    private fun requests() = analytics.named("adRequest").size

    @Test
    fun startWaitsForConsentThenInitialisesWithKeyAndTestDevices() {
        val privacy = TestPrivacy(ConsentType.UNKNOWN)
        game(PrivacySettings::class.java to privacy).foreground()
        // While consent is UNKNOWN, neither an ad request nor the AdMob init event may appear.
        never { requests() > 0 || analytics.named("openAdsInitAdmob").isNotEmpty() }
        privacy.update(ConsentType.PA)
        waitUntil { shownAd() != null }
        // The testDevices entry of the configuration must reach the global MobileAds request
        // configuration.
        assertTrue("open-device" in MobileAds.getRequestConfiguration().testDeviceIds)
    }

    @Test
    fun cacheSendsConsentExtrasAndNeedsAKey() {
        game(PrivacySettings::class.java to TestPrivacy(ConsentType.UA)).foreground()
        waitUntil { requests() == 1 }
        // UA consent must put npa = "1" in the AdMob extras of the request.
        assertEquals("1", StandInAd.getLastRequest().getNetworkExtrasBundle(AdMobAdapter::class.java).getString("npa"))
        game(PrivacySettings::class.java to TestPrivacy(ConsentType.PA, ccpaDoNotSell = true)).foreground()
        waitUntil { requests() == 2 }
        // PA consent with CCPA do-not-sell set must put rdp = "1" in the second request's extras.
        assertEquals("1", StandInAd.getLastRequest().getNetworkExtrasBundle(AdMobAdapter::class.java).getString("rdp"))
        game(key = "").foreground()
        // A game with an empty key must not add a third request.
        never { requests() > 2 }
    }

    @Test
    fun showsAtStartAndTellsTheNativeGame() {
        val game = game().foreground()
        waitUntil { shownAd() != null }
        assertTrue(game.heard("showLoadingScreen").isNotEmpty())
        // The loading screen was closed with false once an ad showed; the timeout case below
        // expects true.
        assertTrue(false in game.heard("closeLoadingScreen"))
        assertEquals(1, game.heard("onShown").size)
        // The first argument names the event, so a failure reports which of the three was not
        // logged exactly once.
        listOf("adShow", "ad_impression", "uiInteraction").forEach { assertEquals(it, 1, analytics.named(it).size) }
    }

    @Test
    fun loadingScreenClosesAfterTenSecondsWithoutAnAd() {
        val game = game(RemoteConfig::class.java to TestRemoteConfig()).foreground()
        assertTrue(game.heard("showLoadingScreen").isNotEmpty())
        // This is a real sleep on the test thread, so this test always takes at least ten seconds.
        Thread.sleep(10_000)
        // Loading-screen timers of earlier tests' games may broadcast too: the timeout is this game's.
        waitUntil { analytics.named("openAdsReachedTimeout").size == 1 && true in game.heard("closeLoadingScreen") }
        // The timeout closes the loading screen without showing any ad.
        assertNull(shownAd())
    }

    @Test
    fun closeInTheBackgroundResumesBannersAndCachesAtNextResume() {
        val banners = mutableListOf<BannersNotifier.Action>()
        val game = game(BannersNotifier::class.java to BannersNotifier { action, _ -> banners += action }).foreground()
        waitUntil { shownAd() != null }
        // The app is paused before the ad is dismissed, so the close happens in the background.
        game.controller.pause()
        shownAd()!!.cancel()
        waitUntil { game.heard("onClosed").isNotEmpty() }
        // The onClosed payload is JSON, and its network field is "admob" for this plugin.
        assertEquals("admob", JSONObject(game.heard("onClosed")[0] as String).getString("network"))
        assertEquals(BannersNotifier.Action.RESUME, banners.last())
        never { requests() > 1 }
        game.controller.resume()
        // The second request comes only after resume, because none may come while paused.
        waitUntil { requests() == 2 }
    }

    @Test
    fun remoteKeyIsStoredAndUsedBeforeRemoteConfigAtNextLaunch() {
        val remote = TestRemoteConfig()
        game(RemoteConfig::class.java to remote, key = "bundled").foreground()
        // The bundled key yields no request until remote config supplies a key.
        never { requests() > 0 }
        remote.listener!!.onRemoteConfigReady(JSONObject().put("appOpenAdMobKey", OPEN_KEY))
        waitUntil { shownAd() != null }
        val next = game(RemoteConfig::class.java to TestRemoteConfig(), key = "bundled").foreground()
        // The next launch gets a fresh remote config that is never made ready, yet an ad loads, so
        // the key from the first launch was kept.
        waitUntil { next.openAds().mAppOpenAd != null }
    }

    @Test
    fun remoteConfigDisablesAdsUntilEnabledAgain() {
        val remote = TestRemoteConfig()
        game(RemoteConfig::class.java to remote).foreground()
        remote.listener!!.onRemoteConfigReady(JSONObject().put("disableAds", true))
        never { requests() > 0 }
        remote.listener!!.onRemoteConfigReady(JSONObject().put("disableAds", false).put("appOpenAdMobKey", "disable"))
        // Enabling ads again with the key "disable" still yields no request; only the real unit ID
        // below does.
        never { requests() > 0 }
        remote.listener!!.onRemoteConfigReady(JSONObject().put("disableAds", false).put("appOpenAdMobKey", OPEN_KEY))
        waitUntil { requests() == 1 }
    }

    @Test
    fun consentUpdateIsStoredAndSetsAdMobFlags() {
        val privacy = TestPrivacy(ConsentType.UNKNOWN, AudienceMode.CHILDREN)
        val game = game(PrivacySettings::class.java to privacy).foreground()
        privacy.update(ConsentType.UA)
        // Children audience mode must set both AdMob tags to 1 once consent arrives.
        assertEquals(1, MobileAds.getRequestConfiguration().tagForChildDirectedTreatment)
        assertEquals(1, MobileAds.getRequestConfiguration().tagForUnderAgeOfConsent)
        assertTrue(analytics.named("forwardConsent").single()!!.getBoolean("underAgeOfConsent"))
        // The consent is saved under openAdsCachedConsent in the ttp_local_storage preferences.
        assertEquals("UA", game.activity.getSharedPreferences("ttp_local_storage", Context.MODE_PRIVATE).getString("openAdsCachedConsent", null))
        val nextLaunch = RecordingAnalytics()
        game(PrivacySettings::class.java to TestPrivacy(ConsentType.UNKNOWN), events = nextLaunch)
        // This game is never foregrounded and its consent is UNKNOWN, yet AdMob initialises once,
        // which relies on the saved UA consent.
        assertEquals(1, nextLaunch.named("openAdsInitAdmob").size)
    }

    @Test
    fun noAdsPurchaseBlocksCachingAndShowingUntilTakenBack() {
        val billing = TestBilling(true)
        val game = game(Billing::class.java to billing).foreground()
        never { requests() > 0 }
        // With billing created as true, onClosed is heard twice, each time with null data, and no
        // ad is requested.
        assertEquals(listOf(null, null), game.heard("onClosed"))
        billing.listener!!.noAdsPurchased(false)
        // Taking the purchase back through the listener lets caching start.
        waitUntil { requests() == 1 }
    }

    @Test
    fun comingBackOnlineCaches() {
        val game = game().foreground(online = false)
        never { requests() > 0 }
        game.connectivity(true)
        // The first request waits for connectivity to come back.
        waitUntil { requests() == 1 }
    }

    @Test
    fun keyThatIsNoAdUnitIdFailsAndRetriesLater() {
        val game = game(key = "open-ads-key").foreground()
        waitUntil { analytics.named("adIsReady").any { it!!.getBoolean("isReady") == false } }
        // A key that is not an ad unit ID reports not ready and leaves a retry timer set, with no
        // ad shown.
        assertNotNull(game.openAds().mTimer)
        assertNull(shownAd())
    }

    @Test
    fun unityGameHearsThroughItsMessenger() {
        val messages = mutableListOf<String>()
        val game = game(TTPUnityMessenger::class.java to TTPUnityMessenger { method, text -> messages += "$method($text)" }).foreground()
        waitUntil { "onShown()" in messages }
        assertTrue("closeLoadingScreen(false)" in messages)
        pressClose(shownAd()!!)
        TestGame.idle()
        assertTrue(messages.last().startsWith("onClosed({\"network\":\"admob\""))
        // With a messenger bound, messages go only to it: the test expects no broadcast to be
        // heard.
        assertTrue(game.heard.isEmpty())
    }

    @Test
    fun reportsItsServiceVersion() {
        assertEquals("2.5.1", game().openAds().serviceVersion)
    }
}
