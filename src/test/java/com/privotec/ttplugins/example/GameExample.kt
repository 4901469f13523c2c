/*
 * Runs the plugins the way a host game does, with Robolectric standing in for Android. The Game
 * activity first registers a receiver for the open ad and rewarded interstitial actions, then
 * hands a JSON configuration and its own ServiceMap to TTPServiceManager. The play test drives one
 * session in order: it builds the activity, sends a connectivity broadcast and closes the open ad.
 * It then looks up the rewarded interstitial in the map, waits until the ad is ready, shows it and
 * closes it. Each broadcast the plugins send is printed by the receiver.
 */
package com.privotec.ttplugins.example

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle

import com.privotec.ttplugins.TestGame
import com.privotec.ttplugins.TestGame.Companion.pressClose
import com.privotec.ttplugins.TestGame.Companion.shownAd
import com.privotec.ttplugins.TestGame.Companion.waitUntil
import com.privotec.ttplugins.tt_plugins_openads.android.TTPNativeOpenAdsDelegate
import com.privotec.ttplugins.tt_plugins_rewardedinterstitials.android.TTPNativeRewardedInterstitialsDelegate
import com.privotec.ttplugins.ttpcore.TTPServiceManager
import com.privotec.ttplugins.ttpcore.interfaces.RewardedInterstitials

import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The host's part, as a game does it, with Robolectric as Android: `mvn -B test -Dtest=GameExample`.
 * A plain Activity is the game. It starts the plugins in onCreate and prints what they tell it.
 */
@RunWith(RobolectricTestRunner::class)
class GameExample {
    class Game : Activity() {
        /**
         * play looks the rewarded interstitial service up in this map, so onCreate must give the
         * manager this same instance.
         */
        val services = TTPServiceManager.ServiceMap()

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            val filter = IntentFilter()
            // The receiver gets only the actions added to this filter, so an event name left out
            // of these lists is never printed.
            listOf("showLoadingScreen", "closeLoadingScreen", "onLoaded", "onShowFailed", "onShown", "onClosed")
                .forEach { filter.addAction(TTPNativeOpenAdsDelegate.ACTION_PREFIX + it) }
            listOf("adIsReady", "adIsNotReady", "onShown", "onShowFailed", "onClosedWithResult")
                .forEach { filter.addAction(TTPNativeRewardedInterstitialsDelegate.ACTION_PREFIX + it) }
            // The receiver is registered before TTPServiceManager is built, so events sent during
            // start-up are heard. RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
            registerReceiver(object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    // Extras become key=value pairs joined with ", ", so a bundle holding a=1 and
                    // b=2 prints "a=1, b=2". An intent without extras prints an empty string.
                    val extras = intent.extras?.let { e -> e.keySet().joinToString { "$it=${e.get(it)}" } } ?: ""
                    println("game: ${intent.action} $extras")
                }
            }, filter, RECEIVER_NOT_EXPORTED)
            val configuration = JSONObject("""{
                "openads": {"appOpenAdMobKey": "ca-app-pub-1000000000000000/1000000001"},
                "rewardedInterstitials": {"rewardedInterAdMobKey": "ca-app-pub-1000000000000000/1000000002"},
                "testDevices": ["EXAMPLE-DEVICE"]}""")
            TTPServiceManager(this, configuration, services)
        }
    }

    @Test
    fun play() {
        // setup() takes the activity through create, start and resume, so onCreate and the plugin
        // start have run by the next line.
        val game = Robolectric.buildActivity(Game::class.java).setup().get()
        // Android delivers the connectivity state once the plugins have registered for it.
        game.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        waitUntil { shownAd() != null }
        println("player closes the open ad: " + pressClose(shownAd()!!))
        // The cast throws if the configuration created no rewarded interstitial plugin.
        val rewarded = game.services.getService(RewardedInterstitials::class.java) as RewardedInterstitials
        waitUntil { rewarded.isReady(false) }
        println("game shows a rewarded interstitial: " + rewarded.show("example", false))
        waitUntil { shownAd() != null }
        println("player closes it: " + pressClose(shownAd()!!))
        TestGame.idle()
    }
}
