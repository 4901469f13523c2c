/*
 * Tests TTPServiceManager as TestGame starts it. One test checks that only the plugins named in
 * the configuration JSON are created, and that the app info service holds the game's own activity.
 * The other checks which calls a listener registered with TTPAppLifeCycleMgr receives, and in what
 * order, as the Robolectric controller moves the activity through its life cycle.
 */
package com.privotec.ttplugins.ttpcore

import com.privotec.ttplugins.TestGame
import com.privotec.ttplugins.tt_plugins_rewardedinterstitials.TTPRewardedInterstitialsImpl
import com.privotec.ttplugins.ttpcore.common.TTPAppInfo
import com.privotec.ttplugins.ttpcore.interfaces.OpenAds
import com.privotec.ttplugins.ttpcore.interfaces.RewardedInterstitials
import com.privotec.ttplugins.ttpcore.interfaces.delegates.AppLifeCycleOptionalListener

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TTPServiceManagerTest {
    @Test
    fun startCreatesOnlyThePluginsOfTheConfiguration() {
        val game = TestGame("""{"rewardedInterstitials": {"rewardedInterAdMobKey": "${TestGame.REWARDED_KEY}"}}""")
        assertTrue(game.services.getService(RewardedInterstitials::class.java) is TTPRewardedInterstitialsImpl)
        assertNull(game.services.getService(OpenAds::class.java))
        // assertSame requires the very same Activity instance, not an equal one.
        assertSame(game.activity, game.service(TTPAppInfo::class.java).activity)
    }

    @Test
    fun lifeCycleTellsAppStartOnceThenResumes() {
        val game = TestGame("{}")
        val seen = mutableListOf<String>()
        game.service(TTPAppLifeCycleMgr::class.java).register(object : AppLifeCycleOptionalListener {
            override fun onStart() {
                seen += "start"
            }

            override fun onResume(sessionState: TTPSessionMgr.SessionState) {
                seen += sessionState.name
            }

            override fun onPaused() {
                seen += "paused"
            }
        })
        // Only the first resume is reported as APP_START, and a resume after a pause as RESUME;
        // onStart is heard once.
        game.controller.start().resume().pause().resume()
        assertEquals(listOf("start", "APP_START", "paused", "RESUME"), seen)
    }
}
