/*
 * Checks AdViewWrapper against the ad SDK classes under stubs. banner() builds a wrapper on a
 * set-up Robolectric activity, gives it the standard banner size and a unit ID, and appends each
 * load outcome to results. Each test then compares the exact sequence of callbacks and the adapter
 * name the wrapper reports.
 */
package com.privotec.ttplugins.tt_plugins_banners

import android.app.Activity

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.privotec.ttplugins.TestGame

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdViewWrapperTest {
    /**
     * JUnit makes a new instance for each test method, so this list starts empty in every test.
     */
    private val results = mutableListOf<String>()

    private fun banner(unitId: String) = AdViewWrapper(Robolectric.buildActivity(Activity::class.java).setup().get()).apply {
        setAdSize(AdSize.BANNER)
        setAdUnitId(unitId)
        setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                results += "loaded"
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                results += "failed ${loadAdError.code}"
            }
        })
    }

    @Test
    fun loadAdLoadsTheBannerAndNamesItsAdapter() {
        val wrapper = banner("ca-app-pub-1000000000000000/1000000003")
        // Nothing has loaded yet, so no adapter name is reported.
        assertNull(wrapper.mediationAdapterClassName)
        wrapper.loadAd(AdRequest.Builder().build())
        TestGame.idle()
        assertEquals(listOf("loaded"), results)
        assertEquals("com.google.ads.mediation.admob.AdMobAdapter", wrapper.mediationAdapterClassName)
        // After a load, the banner's view is the only child of the wrapped adView.
        assertEquals(1, wrapper.adView.childCount)
    }

    @Test
    fun unitIdThatIsNoAdUnitIdFailsToLoad() {
        val wrapper = banner("banner")
        wrapper.loadAd(AdRequest.Builder().build())
        TestGame.idle()
        assertEquals(listOf("failed 1"), results)
        // The load failed, so the adapter name stays null, as it was before loading.
        assertNull(wrapper.mediationAdapterClassName)
    }
}
