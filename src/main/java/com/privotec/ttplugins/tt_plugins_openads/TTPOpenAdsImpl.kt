/*
 * Manages app-open ads: it loads one AdMob app-open ad, keeps it valid for four hours and shows it
 * when the app starts. The constructor wires up services, lifecycle and connectivity listeners,
 * then calls initAdmob, which waits for known consent and, through
 * TTPAdProviderInitializer.performOnce, initializes the SDK and then calls handleCaching.
 * handleCaching checks its gates, and cacheAd posts a CacheAdRunnable to the UI thread;
 * CacheAdLoadCallback stores the result or schedules a retry. showAdIfAvailable either starts a
 * show on a new thread or shows a loading screen under a 10 s timeout, and dismissAds resets state
 * and caches again.
 */
package com.privotec.ttplugins.tt_plugins_openads

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.TextUtils
import android.util.Log

import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.appopen.AppOpenAd
import com.privotec.ttplugins.tt_plugins_openads.android.TTPNativeOpenAdsDelegate
import com.privotec.ttplugins.tt_plugins_openads.unity.TTPUnityOpenAdsDelegate
import com.privotec.ttplugins.ttpcore.TTPAppLifeCycleMgr
import com.privotec.ttplugins.ttpcore.TTPServiceManager
import com.privotec.ttplugins.ttpcore.TTPSessionMgr
import com.privotec.ttplugins.ttpcore.common.TTPAdProviderInitializer
import com.privotec.ttplugins.ttpcore.common.TTPAppInfo
import com.privotec.ttplugins.ttpcore.common.TTPBreadCrumbs
import com.privotec.ttplugins.ttpcore.common.TTPConfiguration
import com.privotec.ttplugins.ttpcore.common.TTPLocalStorage
import com.privotec.ttplugins.ttpcore.common.TTPUtils
import com.privotec.ttplugins.ttpcore.enums.AudienceMode
import com.privotec.ttplugins.ttpcore.enums.ConsentType
import com.privotec.ttplugins.ttpcore.enums.TTPMonetizationType
import com.privotec.ttplugins.ttpcore.enums.TTPsourceType
import com.privotec.ttplugins.ttpcore.interfaces.Analytics
import com.privotec.ttplugins.ttpcore.interfaces.BannersNotifier
import com.privotec.ttplugins.ttpcore.interfaces.Billing
import com.privotec.ttplugins.ttpcore.interfaces.ECPMService
import com.privotec.ttplugins.ttpcore.interfaces.OpenAds
import com.privotec.ttplugins.ttpcore.interfaces.PopupMgr
import com.privotec.ttplugins.ttpcore.interfaces.PrivacySettings
import com.privotec.ttplugins.ttpcore.interfaces.RemoteConfig
import com.privotec.ttplugins.ttpcore.interfaces.TTIDProvider
import com.privotec.ttplugins.ttpcore.interfaces.delegates.AppLifeCycleOptionalListener
import com.privotec.ttplugins.ttpcore.interfaces.internal.TTPNoAdsItemPurchased
import com.privotec.ttplugins.ttpcore.interfaces.internal.TTPService
import com.privotec.ttplugins.ttpcore.interfaces.internal.TTPUnityMessenger

import java.util.Date
import java.util.Timer
import java.util.TimerTask

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

private const val TAG = "TTPOpenAdsImpl"

// number of hours OpenAds are valid for
private const val NUM_HOURS = 4

/**
 * Delay in milliseconds before CacheAdLoadCallback retries after a failed load.
 */
internal const val OPENADS_CACHING_DELAY = 30000L
/**
 * Milliseconds the loading screen may stay up before startTimerShowingOpenAds gives up on showing
 * for this start.
 */
private const val OPENADS_SHOW_DELAY = 10000L

// Config Manager Identifier for openads parameters.
private const val OPEN_ADS = "openads"

/**
 * Sent as adType in the adShow, adRequest and adIsReady analytics events.
 */
private const val AD_TYPE = "APP_OPEN"

//remote parameters
private const val TEST_OPEN_ADS_DEVICES = "testDevices"
private const val ADMOB_KEY = "appOpenAdMobKey"

private val mRemoteParameters = arrayOf(
    ADMOB_KEY,
    "disableAds"
)

/**
 * The set form is what the constructor passes to remoteConfig.addListener.
 */
internal val mRemoteParametersSet: Set<String> = HashSet(mRemoteParameters.toList())

class TTPOpenAdsImpl(serviceMap : TTPServiceManager.ServiceMap, globalConfig : JSONObject?) : TTPService, OpenAds, TTIDProvider.Listener, RemoteConfig.Listener,
    TTPNoAdsItemPurchased {
    // Read from Billing at start and updated by noAdsPurchased; while true, nothing is cached and
    // showAdIfAvailable closes at once.
    private var mNoAdsPurchased : Boolean = false
    // True only while an enabled remote config has not answered; during that wait, caching
    // proceeds only if mCachedKeyExists.
    private var mWaitForRemote : Boolean = false
    internal val mAppInfo : TTPAppInfo
    private val mPopupMgr : PopupMgr?
    private var mListeners : MutableList<TTPOpenAdsDelegate>?
    private val mBannersNotifier : BannersNotifier?
    private val mEcpm : ECPMService?
    private val mAnalytics : Analytics?
    private val mLocalStorage: TTPLocalStorage?
    private val mPrivacySettings : PrivacySettings?

    private val mTestDevices = mutableListOf<String?>()
    // True when local storage held a key from an earlier run, which lets caching start before
    // remote config answers.
    private var mCachedKeyExists = false
    // Ad unit key, chosen from static configuration, then a cached key, then remote config; null
    // or empty blocks both caching and showing.
    internal var mKey : String? = null
    // Cleared by remote disableAds or by a remote key equal to kRC_disable.
    private var mEnabled = true

    // Retry timer for failed loads; CacheAdLoadCallback cancels the previous one before replacing
    // it.
    var mTimer : Timer? = null
    // Epoch milliseconds of the last successful load, compared in wasLoadTimeLessThanNHoursAgo.
    var loadTime = 0L
    var loadCallback : AppOpenAd.AppOpenAdLoadCallback? = null
    // True from onAdShowedFullScreenContent until dismissAds; blocks new shows and keeps
    // stopShowingLoadingScreen from closing the loading screen.
    var isShowingAd = false
    var mAppOpenAd : AppOpenAd? = null
    // Set by onPaused, cleared by onStart and onResume; blocks caching and showing, and defers
    // recaching after a dismissal.
    var mApplicationInBG = false
    private var mConnected = false
    // Consent read at start or restored from local storage, used when PrivacySettings reports
    // UNKNOWN.
    private var mCachedConsentMode = ConsentType.UNKNOWN
    // Only decides whether openAdsInitAdmob is logged, which happens on the first call that passes
    // the consent check.
    private var mAdmobInitCalled = false
    // Guards the single loading-screen timeout and is cleared when the loading phase ends.
    private var timerShowingOpenAdsHasStarted = false
    // Set when an ad is dismissed in the background so that onResume caches a replacement.
    private var mShouldCacheNewAd = false
    // ILRD values of the ad being shown, copied into the onClosed argument and then reset.
    private var mIlrdData = JSONObject()
    var mAdNetwork : String? = null
    // Caching makes handleCaching return early, and only Cached lets isAdAvailable report true.
    var mStatus: CachingAdStatus? = null
    // Once true, this start shows no further ad; onStart and an APP_START onResume reset it.
    var mTimeOutPassed = false
    // Ends the loading phase: returns unless the timeout is armed, then marks the timeout as
    // passed so a late load is not shown, and closes the loading screen with true unless an ad is
    // already on screen. Called by the timeout, by a load failure and before a consent form.
    fun stopShowingLoadingScreen() {
        Log.d(kTag, "stopShowingLoadingScreen:timerShowingOpenAdsHasStarted=$timerShowingOpenAdsHasStarted")
        if (!timerShowingOpenAdsHasStarted) {
            return
        }
        timerShowingOpenAdsHasStarted = false
        mTimeOutPassed = true
        if (!isShowingAd) {
            for (delegate in mListeners!!) {
                delegate.closeLoadingScreen(true)
            }
        }
    }

    /**
     * The flag keeps at most one timeout pending. After OPENADS_SHOW_DELAY (10 s) the task runs on
     * the Timer's own thread, not the UI thread, and then cancels the Timer so that its thread ends.
     */
    fun startTimerShowingOpenAds() {
        Log.d(kTag, "startTimerShowingOpenAds")
        if (timerShowingOpenAdsHasStarted) {
            return
        }
        timerShowingOpenAdsHasStarted = true
        val timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                mAnalytics?.logEvent(4L,"openAdsReachedTimeout",null,false)
                stopShowingLoadingScreen()
                timer.cancel()
            }
        }, OPENADS_SHOW_DELAY)
    }

    // Prefers live consent from PrivacySettings and falls back to mCachedConsentMode only when it
    // reports UNKNOWN. With no PrivacySettings the safe call yields null, which is not UNKNOWN, so
    // the getter returns null.
    private val consent : ConsentType?
        get() {
        if (mPrivacySettings?.getConsent() != ConsentType.UNKNOWN) {
            return mPrivacySettings?.getConsent()
        }
        return mCachedConsentMode
    }

    // Does nothing while consent is UNKNOWN. Otherwise it refreshes the global consent flags on
    // every call and asks TTPAdProviderInitializer to run MobileAds.initialize once, with
    // handleCaching in the end callback. Called from init, onConsentUpdate, onRemoteConfigReady
    // and handleCaching.
    private fun initAdmob(caller : String) {
        if (consent == ConsentType.UNKNOWN) {
            return
        }
        if (!mAdmobInitCalled) {
            val params = JSONObject()
            params.put("caller", caller)
            mAnalytics?.logEvent(4L,"openAdsInitAdmob",params,false)
        }
        mAdmobInitCalled = true
        Log.d(kTag, "initAdmob")
        // Runs before performOnce so the request configuration carries the privacy tags and test
        // devices before the SDK initializes or loads.
        setGlobalConsentFlags()
        val initializer = TTPAdProviderInitializer.getInstance()
        initializer.performOnce(object : TTPAdProviderInitializer.Listener {
            override fun initCallback() {
                Log.d(kTag, "initAdmob")
                MobileAds.initialize(mAppInfo.activity, InitAdmobCallback)
            }

            override fun endCallback() {
                handleCaching("initAdmob")
            }
        })
    }

    // Applies privacy tags to the global MobileAds request configuration and hands consent values
    // to TTPForwardConsentOpenAds. Example: audience MIXED_CHILDREN with consent UA gives
    // child-directed 1 and under-age 1; a general audience with consent PA gives 0 and 0, with
    // pauForConsent true.
    private fun setGlobalConsentFlags() {
        val pauForChildrenDirectedTreatment =
            if (mPrivacySettings?.getAudienceMode() == AudienceMode.CHILDREN || mPrivacySettings?.getAudienceMode() == AudienceMode.MIXED_CHILDREN) 1 else 0
        val pauForUnderAgeOfConsent =
            if (consent == ConsentType.UA) {
                Log.v(kTag, "addExtrasToRequest $kPAUForUnderAgeOfConsent - YES")
                1
            } else {
                0
            }
        Log.v(kTag, "addExtrasToRequest $kPauForChildDirectedTreatment ${if (pauForChildrenDirectedTreatment != 0) "YES" else "NO"}")
        MobileAds.setRequestConfiguration(MobileAds.getRequestConfiguration().toBuilder()
            .setTagForChildDirectedTreatment(pauForChildrenDirectedTreatment)
            .setTagForUnderAgeOfConsent(pauForUnderAgeOfConsent)
            .setTestDeviceIds(mTestDevices)
            .build())
        Log.v(kTag, "addExtrasToRequest $kPauForChildDirectedTreatment ${if (pauForChildrenDirectedTreatment == 0) "NO" else "YES"}")
        // True without PrivacySettings or when consent is NE or PA; forwardWithConsent below is
        // false only for NE.
        val pauForConsent =
            mPrivacySettings == null || consent == ConsentType.NE || consent == ConsentType.PA
        val consentVersion = mPrivacySettings?.getVersion() ?: "1.0"
        val forwardWithConsent = consent != ConsentType.NE
        val isCcpaPrivacyJurisdiction = mPrivacySettings?.isCcpaJurisdiction() ?: false
        TTPForwardConsentOpenAds.getInstance().setConsent(mAppInfo.activity, pauForConsent, pauForUnderAgeOfConsent == 1, consentVersion, forwardWithConsent, mAnalytics,
            isCcpaPrivacyJurisdiction)
    }

    // Builds the AdRequest and adds an AdMob extras bundle with rdp=1 or npa=1 when needed. In a
    // CCPA jurisdiction or do-not-sell mode, rdp is sent only in do-not-sell mode; elsewhere npa
    // is sent unless consent is NE or PA. Example: a CCPA jurisdiction without do-not-sell leaves
    // skipExtra true, so the request is plain. Without PrivacySettings no extra is added.
    private fun addExtrasToRequest(): AdRequest {
        val builder: AdRequest.Builder = AdRequest.Builder()
        var skipExtra = true
        var npaOrRdp = ""
        if (mPrivacySettings != null) {
            if (mPrivacySettings.isCcpaJurisdiction() || mPrivacySettings.isCcpaDoNotSellMode()) {
                skipExtra = !mPrivacySettings.isCcpaDoNotSellMode()
                npaOrRdp = "rdp"
            } else {
                skipExtra = (mPrivacySettings.getConsent() == ConsentType.NE
                        || mPrivacySettings.getConsent() == ConsentType.PA)
                npaOrRdp = "npa"
            }
        }
        if (!skipExtra) {
            Log.v(kTag, "addExtrasToRequest $npaOrRdp - 1")
            val extras = Bundle()
            extras.putString(npaOrRdp, "1")
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        }
        return builder.build()
    }

    private val isConsentReady: Boolean
        get() = consent != ConsentType.UNKNOWN


    // Entry point for every caching trigger: init end, retries, reconnects, resume, dismissal,
    // show attempts and no-ads changes. It logs the caller and returns while consent is unknown or
    // a load is in flight. It loads only when no fresh ad is held, the app is in the foreground
    // and online, the service is enabled, the key is settled or cached, no-ads is not bought, and
    // SDK initialization has finished.
    internal fun handleCaching(caller : String) {
        val params = JSONObject()
        params.put("caller", caller)
        mAnalytics?.logEvent(4L,"handleCachingCalled",params,false)
        Log.d(kTag, "handleCaching")
        if (!isConsentReady) {
            Log.d(kTag, "handleCaching - no consent yet, delaying caching.")
            return
        }
        if (mStatus === CachingAdStatus.Caching) {
            Log.d(kTag, "handleCaching - caching already.")
            return
        }
        val performedOnce = TTPAdProviderInitializer.getInstance().didFinishPerformOnce()
        if (!isAdAvailable() &&
            !mApplicationInBG &&
            mConnected &&
            mEnabled &&
            (!mWaitForRemote || (mWaitForRemote && mCachedKeyExists)) &&
            !mNoAdsPurchased &&
            performedOnce) {
            cacheAd(params)
        }
        else {
            Log.w(kTag, "handleCaching:: will not cache:\n" +
                    " mApplicationInBG=$mApplicationInBG\n" +
                    "mConnected=$mConnected\n" +
                    "mEnabled=$mEnabled\n" +
                    "mWaitForRemote=$mWaitForRemote\n" +
                    "mCachedKeyExists=$mCachedKeyExists\n" +
                    "mNoAdsPurchased=$mNoAdsPurchased\n" +
                    "performedOnce=$performedOnce")
            // When SDK initialization has not finished but a key was cached, initAdmob is tried
            // again from here.
            if (!performedOnce && mCachedKeyExists && isConsentReady) {
                initAdmob("handleCaching")
            }
        }
    }

    // Returns without a request when the key is missing or empty. Otherwise it builds the request
    // with privacy extras and sets Caching before posting the load to the UI thread, so a
    // handleCaching call in between returns early.
    private fun cacheAd(callerParams : JSONObject) {
        mAnalytics?.logEvent(4L,"cacheAdCalled",callerParams,false)
        Log.d(kTag, "cacheAd")
        TTPBreadCrumbs.writeBreadCrumb("TTPOpenAdsImpl::cacheAd")
        if ((null == mKey) || (mKey!!.isEmpty())) {
            Log.d(kTag, "Missing openAds key - ad will not load")
            return
        }
        val request  = addExtrasToRequest()
        mStatus = CachingAdStatus.Caching
        this.mAppInfo.activity.runOnUiThread(CacheAdRunnable(this, request))
    }

    // Without a PopupMgr every show is allowed.
    private fun popupMgrShouldShow(): Boolean {
        return if (mPopupMgr != null) mPopupMgr.shouldShow(TTPsourceType.TTP_OPENADS) else true
    }

    // Marks this start as finished without an ad and calls onClosed with no ILRD data on every
    // delegate; the built-in delegate then resumes banners.
    private fun closeAndNotify() {
        Log.d(kTag, "closeAndNotify: ")
        mTimeOutPassed = true
        for (delegate in mListeners!!) {
            delegate.onClosed(null)
        }
    }

    // All must hold: nothing on screen, a fresh Cached ad, PopupMgr permission, timeout not passed
    // and the app in the foreground.
    private fun canShowAd(): Boolean {
        return (!isShowingAd && isAdAvailable() && popupMgrShouldShow() && !mTimeOutPassed && !mApplicationInBG)
    }

    // Decides what an app start shows. If no-ads was bought, it reports and closes. If the key is
    // missing, it returns quietly. If an ad is ready, it hands off to ShowAdIfAvailableRunnable on
    // a new thread. Otherwise it asks for caching when no ad exists, then either shows the loading
    // screen with the 10 s timeout or, when offline, refused by PopupMgr or past the timeout,
    // reports and closes. CacheAdLoadCallback calls this again when a load finishes.
    internal fun showAdIfAvailable() {
        Log.d(kTag, "showAdIfAvailable:isShowingAd=$isShowingAd, isAdAvailable=${isAdAvailable()}")
        if (mNoAdsPurchased) {
            sendWillNotShowEvent()
            Log.d(kTag, "showAdIfAvailable: will not show:mNoAdsPurchased=$mNoAdsPurchased")
            closeAndNotify()
            return
        }
        if (mKey == null || mKey!!.isEmpty()) {
            Log.d(kTag, "showAdIfAvailable: will not show: missing key")
            return
        }
        if (canShowAd()) {
            Log.d(kTag, "showAdIfAvailable:Will show ad.")
            Thread(ShowAdIfAvailableRunnable(this)).start()
        } else {
            // Caches only when there is no usable ad; an ad that is held back by PopupMgr, the
            // timeout or a current show is kept.
            if (!isAdAvailable()) {
                Log.d(kTag, "showAdIfAvailable:Can not show ad. Try cache a new one.")
                handleCaching("showAdIfAvailable")
            }
            if (mConnected && popupMgrShouldShow() && !mTimeOutPassed) {
                startTimerShowingOpenAds()
                for (delegate in mListeners!!) {
                    delegate.showLoadingScreen()
                }
            } else {
                sendWillNotShowEvent()
                closeAndNotify()
            }
        }
    }

    // Example: with numHours 4 the limit is 14,400,000 ms, so an ad loaded 4 h 1 min ago fails and
    // isAdAvailable turns false.
    private fun wasLoadTimeLessThanNHoursAgo(numHours: Int): Boolean {
        val dateDifference = (Date().time - loadTime)
        val numMilliSecondsPerHour: Long = 3600000
        return (dateDifference < (numMilliSecondsPerHour * numHours))
    }

    // Needs an ad object, a load under four hours old and status Cached; a stale ad stays in
    // mAppOpenAd until a new load or a dismissal replaces it.
    fun isAdAvailable(): Boolean {
        return mAppOpenAd != null && wasLoadTimeLessThanNHoursAgo(NUM_HOURS) && mStatus === CachingAdStatus.Cached
    }

    // Passed to AppOpenAd.show by ShowAdRunnable. Dismissal and show failure both go through
    // dismissAds. A successful show sets isShowingAd, logs impression events, then tells the
    // delegates to close the loading screen with false and calls onShown.
    val fullScreenContentCallback: FullScreenContentCallback =
        (object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                dismissAds()
            }
            override fun onAdFailedToShowFullScreenContent(p0: AdError?) {
                Log.d(kTag, "onAdFailedToShowFullScreenContent:adNetwork=$mAdNetwork"+"  "+"code="+p0)
                TTPBreadCrumbs.writeBreadCrumb("TTPOpenAdsImpl:onAdFailedToShowFullScreenContent:adNetwork=$mAdNetwork error=$p0")
                dismissAds()
            }

            override fun onAdShowedFullScreenContent() {
                Log.d(kTag, "onAdShowedFullScreenContent")
                TTPBreadCrumbs.writeBreadCrumb("TTPOpenAdsImpl:onAdShowedFullScreenContent:adNetwork=$mAdNetwork")
                // Set before notifying delegates so that a timeout firing now does not close the
                // loading screen through stopShowingLoadingScreen.
                isShowingAd = true
                sendUiInteractionEvent("Location Manager Pop Ups - Impression")
                logAnalytics("OpenAds Ad Impression")
                Log.v(kTag, "local log - adShow , params - ${getAdShowEventParams()}")
                Log.v(kTag, "local log - ad_impression , params - ${createFirebaseAdImpressionEvent(null)}")
                // createILRDParametersFor also refills mIlrdData, which dismissAds later passes to
                // onClosed.
                sendAdShowEvent(6L, createILRDParametersFor())
                sendFirebaseAdImpressionEvent(null)
                for (delegate in mListeners!!) {
                    // false means the ad took over, so the built-in delegate leaves popup and
                    // banner state to onShown.
                    delegate.closeLoadingScreen(false)
                }
                for (delegate in mListeners!!) {
                    delegate.onShown()
                }
            }
        })

    // Ends a show, whether it was dismissed or failed. It drops the ad, sets the timeout flag so
    // this start shows nothing more, marks NotCached, sends a copy of the ILRD data to each
    // delegate's onClosed and then clears it. A replacement is cached now in the foreground, or
    // deferred to onResume through mShouldCacheNewAd in the background.
    private fun dismissAds() {
        mAppOpenAd = null
        isShowingAd = false
        mTimeOutPassed = true
        synchronized(this) { mStatus = CachingAdStatus.NotCached }
        val arg: JSONObject = JSONObject()
        try {
            for (key in mIlrdData.keys()) {
                arg.put(key, mIlrdData.get(key))
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        if (mPopupMgr != null) {
            mPopupMgr.onClose(TTPsourceType.TTP_OPENADS)
        }
        for (delegate in mListeners!!) {
            delegate.onClosed(arg)
        }
        mIlrdData = JSONObject()
        if (mApplicationInBG) {
            mShouldCacheNewAd = true
        } else {
            handleCaching("dismissAds")
        }
    }

    // Records why a start ends with no ad, as booleans for no-ads, timeout, PopupMgr refusal and
    // lack of connection.
    fun sendWillNotShowEvent() {
        val data = JSONObject()
        data.put("noAdsPurchased", mNoAdsPurchased)
        data.put("timeoutPassed", mTimeOutPassed)
        data.put("popUpMgrDidntAllow", !popupMgrShouldShow())
        data.put("notConnected", !mConnected)
        mAnalytics?.logEvent(4L,"openAdsWillNotShow",data,false)
    }

    // The show counters mark one app-open show; ecpm falls back to 0 without an ECPMService.
    private fun getAdShowEventParams(): JSONObject {
        val pluginParams = JSONObject()
        try {
            pluginParams.put("location", kNA)
            pluginParams.put("adProvider", mAdNetwork ?: kAdmobUnknown)
            pluginParams.put("adStatus", "SHOWN")
            pluginParams.put("adType", AD_TYPE)
            pluginParams.put("rvShown", 0)
            pluginParams.put("interShown", 0)
            pluginParams.put("bannerShown", 0)
            pluginParams.put("openAdShown", 1)
            pluginParams.put("rewardedInterShown", 0)
            pluginParams.put("incentivizedAd", false)
            val ecpm = mEcpm?.getECPM(TTPMonetizationType.TTP_OPEN_ADS) ?: 0
            pluginParams.put("ecpm", ecpm)
        } catch (e: JSONException) {
            Log.e(kTag, "failed to create params for adShow event. exception - $e")
            e.printStackTrace()
        }
        return pluginParams
    }

    // value converts micros to currency units, so 1,500,000 micros give 1.5; with no AdValue, as
    // in the calls in this file, value and currency are NA.
    private fun createFirebaseAdImpressionEvent(auxAdValue: AdValue?): JSONObject {
        val params = JSONObject()
        val adValue = if (auxAdValue != null) (auxAdValue.valueMicros / 1000000.0) else kNA
        try {
            params.put("value", adValue)
            params.put("currency", if (auxAdValue != null) auxAdValue.currencyCode else kNA)
            params.put("ad_format", "appopen")
            params.put("ad_platform", "admob")
            params.put("ad_source", mAdNetwork ?: kAdmobUnknown)
            params.put("ad_unit_name", kNA)
            return params
        } catch (e: JSONException) {
            Log.e(kTag, "createFirebaseAdImpressionEvent: can't create event params")
            e.printStackTrace()
        }
        return params
    }

    // Returns the network plus NA revenue fields for the adShow event. As a side effect it
    // replaces mIlrdData with the same values under the keys revenue, currency and precision.
    // Empty when no ad is held.
    private fun createILRDParametersFor(): JSONObject {
        val params = JSONObject()
        if (this.mAppOpenAd == null) {
            return params
        }
        try {
            mIlrdData = JSONObject() // clear old ones
            if (mAppOpenAd != null) {
                params.put("network", mAdNetwork ?: kAdmobUnknown)
                mIlrdData.put("network", mAdNetwork ?: kAdmobUnknown)
            }
            params.put("ilrd_publisher_revenue", kNA)
            params.put("ilrd_currency", kNA)
            params.put("ilrd_precision", kNA)
            mIlrdData.put("revenue", kNA)
            mIlrdData.put("currency", kNA)
            mIlrdData.put("precision", kNA)
        } catch (e: JSONException) {
            Log.e(kTag, "failed to create ILRD params. exception - $e")
            e.printStackTrace()
        }
        return params
    }

    // Extra keys are written over the base adShow params, so an extra key with the same name
    // replaces the base value.
    private fun sendAdShowEvent(target: Long, additionalParameters: JSONObject?) {
        val params = getAdShowEventParams()
        if (additionalParameters != null) {
            for (key in additionalParameters.keys()) {
                try {
                    params.put(key, additionalParameters.get(key))
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
        mAnalytics?.logEvent(target, "adShow", params, false, true)
    }

    private fun sendFirebaseAdImpressionEvent(auxAdValue: AdValue?) {
        mAnalytics?.logEvent(4L, "ad_impression", createFirebaseAdImpressionEvent(auxAdValue), false, true)
    }

    private fun sendUiInteractionEvent(type: String) {
        val uiParams = JSONObject()
        try {
            uiParams.put("UIAction", type)
            uiParams.put("UILocation", kNA)
            uiParams.put("UIName", "openAds")
            uiParams.put("UIType", "Popup")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        mAnalytics?.logEvent(6L, "uiInteraction", uiParams, false, true)
    }

    internal fun sendAdRequestEvent() {
        try {
            val adParams = JSONObject()
            adParams.put("adType", AD_TYPE)
            mAnalytics?.logEvent(4L, "adRequest", adParams, false, true)
        } catch (e: JSONException) {
            Log.e(kTag, "failed to sendAdRequestEvent to log openAd. exception -$e")
            e.printStackTrace()
        }
    }

    // Only four type strings log anything: Ad Request with no params, Ad Is Ready with adProvider,
    // and Impression or Click with adProvider and location; any other string does nothing.
    private fun logAnalytics(type: String?) {
        mAnalytics?.let { analytics ->
            type?.let { type ->
                try {
                    val params = JSONObject()
                    if (type.compareTo("OpenAds Ad Request") == 0) {
                        analytics.logEvent(1L, type, null, false, true)
                    }
                    params.put("adProvider", mAdNetwork ?: kAdmobUnknown)
                    if (type.compareTo("OpenAds Ad Is Ready") == 0) {
                        analytics.logEvent(1L, type, params, false, true)
                    }
                    if (type.compareTo("OpenAds Ad Impression") == 0 || type.compareTo("OpenAds Ad Click") == 0) {
                        params.put("location", kNA)
                        analytics.logEvent(1L, type, params, false, true)
                    }
                } catch (ex: JSONException) {
                    ex.printStackTrace()
                }
            }
        }
    }

    // true after a successful load, false after a failure; skipped without analytics.
    internal fun sendAdReadyEvent(isReady: Boolean) {
        if (mAnalytics == null) {
            return
        }
        try {
            val params = JSONObject()
            params.put("adProvider", mAdNetwork ?: kAdmobUnknown)
            params.put("adType", AD_TYPE)
            params.put("isReady", isReady)
            mAnalytics.logEvent(4L, "adIsReady", params, false, true)
        } catch (e: JSONException) {
            Log.e(kTag, "failed to sendAdReadyEvent to log open ads. exception -$e")
            e.printStackTrace()
        }
    }

    // Joins the five companion version numbers with dots before TTPUtils parses them.
    override fun getServiceVersion(): String {
        return TTPUtils.parseServiceVersion("$kMajor.$kMinor.$kMicro.$kContentVersion.$kPluginVersion")
    }

    // Saves the new consent string so the next start can use it before PrivacySettings knows it,
    // then loads extra adapters and retries initAdmob, which may now pass its consent check.
    override fun onConsentUpdate() {
        Log.d(kTag, "onConsentUpdate: ")
        if (mLocalStorage != null) {
            mLocalStorage.setString(kLS_openAdsCachedConsent, mPrivacySettings?.getConsentStr())
        }
        TTPUtils.loadAdditionalAdaptersIfNeeded(mPrivacySettings, mAppInfo, "TTPOpenAdsImpl:onConsentUpdate")
        initAdmob("onConsentUpdate")
    }

    override fun onReceivedTTID(ttid: String?) {
    }

    // Applies remote settings: a non-blank key replaces mKey and is stored, disableAds sets
    // mEnabled, and a key that is empty or equal to kRC_disable turns the service off. The
    // resulting key is cached for the next start, the remote wait ends and initAdmob is retried.
    override fun onRemoteConfigReady(parameters: JSONObject?) {
        Log.d(kTag, "onRemoteConfigReady:parameters=$parameters")
        if (parameters != null) {
            val key = parameters.optString(kRC_appOpenAdMobKey)
            if (!key.isNullOrBlank()) {
                mKey = key
                mLocalStorage?.setString(kLS_TTPOpenAdsAdmobKey, mKey)
            }
            // When disableAds is absent the default is !mEnabled, and the negation keeps mEnabled
            // unchanged; for example, mEnabled true gives default false and result true.
            mEnabled = !parameters.optBoolean(kRC_disableAds, !mEnabled)
            if (mKey != null) {
                if (mKey!!.isEmpty() || mKey == kRC_disable) {
                    mEnabled = false
                }
            }
            if (!mEnabled) {
                Log.v(kTag, "disabling due to remote configuration")
            }
        }
        mLocalStorage?.setString(kLS_openAdsCachedKey, mKey)
        Log.v(kTag, "onRemoteConfigUpdate: key = $mKey")
        mWaitForRemote = false
        initAdmob("onRemoteConfigReady")
    }

    // Turning no-ads off restarts caching; turning it on stops further caching and shows but
    // leaves any held ad in memory.
    override fun noAdsPurchased(value: Boolean) {
        Log.d(kTag, "noAdsPurchased:value=$value")
        mNoAdsPurchased = value
        if (!mNoAdsPurchased) {
            handleCaching("noAdsPurchased")
        } else {
            Log.v(kTag, "disabling OpenAds service due to noAds purchase")
        }
    }

    companion object {
        internal const val kTag = "TTPOpenAdsImpl"
        private const val kMajor = 2
        private const val kMinor = 5
        private const val kMicro = 1
        private const val kContentVersion = 0
        private const val kPluginVersion = 10
        private const val kPAUForUnderAgeOfConsent = "tag_for_under_age_of_consent"
        private const val kPauForChildDirectedTreatment = "tagForChildDirectedTreatment"
        private const val kRC_disableAds = "disableAds"
        private const val kRC_disable = "disable"
        private const val kRC_appOpenAdMobKey = "appOpenAdMobKey"
        private const val kLS_TTPOpenAdsAdmobKey = "TTPOpenAdsAdmobKey"
        private const val kLS_openAdsCachedKey = "openAdsCachedKey"
        private const val kLS_openAdsCachedConsent = "openAdsCachedConsent"
        private const val kNA = "NA"
        private const val kAdmobUnknown = "admob-unknown"
    }

    // Order matters: services are looked up, lifecycle listeners registered, billing and remote
    // config state read, consent restored, delegates built, the key chosen and mStatus set, and
    // only then is initAdmob called, so every field it and handleCaching read is already in place.
    init {
        Log.d(kTag, "OpenAds starts.")

        // TTPAppInfo, TTPAppLifeCycleMgr and TTPConfiguration are cast to non-null types, so a
        // missing one makes construction throw; the other services may be absent.
        mAppInfo = serviceMap.getService(TTPAppInfo::class.java) as TTPAppInfo
        mPopupMgr = serviceMap.getService(PopupMgr::class.java) as PopupMgr?
        mBannersNotifier = serviceMap.getService(BannersNotifier::class.java) as BannersNotifier?
        mEcpm = serviceMap.getService(ECPMService::class.java) as ECPMService?
        mAnalytics = serviceMap.getService(Analytics::class.java) as Analytics?
        mLocalStorage = serviceMap.getService(TTPLocalStorage::class.java) as TTPLocalStorage?
        val appLifeCycleMgr : TTPAppLifeCycleMgr = serviceMap.getService(TTPAppLifeCycleMgr::class.java) as TTPAppLifeCycleMgr
        appLifeCycleMgr.register(object : AppLifeCycleOptionalListener {
            // Each start refreshes connectivity and clears the background and timeout flags so
            // this start may show an ad, then tries to show unless one is on screen.
            override fun onStart() {
                mAnalytics?.logEvent(4L,"openAdsOnStart",null,false)
                Log.d(kTag, "onStart")
                mConnected = TTPUtils.isNetworkAvailable(mAppInfo.activity)
                mApplicationInBG = false
                mTimeOutPassed = false
                if (!isShowingAd) {
                    showAdIfAvailable()
                }
            }

            // Runs a deferred recache first; only APP_START sessions reset the timeout and try to
            // show, so a plain resume shows no ad.
            override fun onResume(sessionState: TTPSessionMgr.SessionState) {
                Log.d(kTag, "onResume")
                val params = JSONObject()
                params.put("appStart",sessionState == TTPSessionMgr.SessionState.APP_START)
                mAnalytics?.logEvent(4L,"openAdsOnResume",params,false)
                mConnected = TTPUtils.isNetworkAvailable(mAppInfo.activity)
                mApplicationInBG = false
                if (mShouldCacheNewAd) {
                    mShouldCacheNewAd = false
                    handleCaching("onResume")
                }
                if (sessionState == TTPSessionMgr.SessionState.APP_START) {
                    mTimeOutPassed = false
                    if (!isShowingAd) {
                        showAdIfAvailable()
                    }
                }
            }

            override fun onPaused() {
                Log.d(kTag, "onPaused")
                mApplicationInBG = true
            }
        })
        val billing : Billing? = serviceMap.getService(Billing::class.java) as Billing?
        if (billing != null) {
            billing.registerNoAdsItemPurchasedListener(this)
            // Read once here; later changes arrive through noAdsPurchased.
            mNoAdsPurchased = billing.isNoAdsItemPurchased()
        }
        val remoteConfig : RemoteConfig? = serviceMap.getService(RemoteConfig::class.java) as RemoteConfig?
        if (remoteConfig != null) {
            // Only an enabled remote config makes caching wait; otherwise mWaitForRemote stays
            // false.
            if (remoteConfig.isEnabled()) {
                mWaitForRemote = true
                remoteConfig.addListener(this, mRemoteParametersSet)
            }
        }
        mPrivacySettings = serviceMap.getService(PrivacySettings::class.java) as PrivacySettings?
        if (mPrivacySettings != null)
        {
            // If live consent is UNKNOWN, the consent string saved by a previous run is used;
            // otherwise the live value is saved for later runs.
            mCachedConsentMode = mPrivacySettings.consent
            if (mCachedConsentMode === ConsentType.UNKNOWN) {
                val tmpConsentStr: String? = mLocalStorage?.getString(kLS_openAdsCachedConsent)
                if (!TextUtils.isEmpty(tmpConsentStr)) {
                    mCachedConsentMode = ConsentType.fromString(tmpConsentStr)
                }
            }
            else {
                mLocalStorage?.setString(kLS_openAdsCachedConsent, mCachedConsentMode.toString())
            }
            mPrivacySettings.registerToTTID(this)
            mPrivacySettings.addConsentFormListener(object : PrivacySettings.ConsentFormListener {
                override fun onConsentFormWillBeShown() {
                    Log.d(kTag, "onConsentFormWillBeShown: ")
                    // Closing the loading phase here also sets mTimeOutPassed, so no ad is shown
                    // over or after the form during this start.
                    stopShowingLoadingScreen()
                }
            })
        }
        TTPUtils.loadAdditionalAdaptersIfNeeded(mPrivacySettings, mAppInfo, "TTPOpenAdsImpl:onInit")
        // Delegate order: the Unity or native delegate first, then the built-in one.
        mListeners = ArrayList<TTPOpenAdsDelegate>()
        val messenger : TTPUnityMessenger? = serviceMap.getService(TTPUnityMessenger::class.java) as TTPUnityMessenger?
        if (messenger != null) {
            mListeners!!.add(TTPUnityOpenAdsDelegate(messenger))
        }
        else {
            mListeners!!.add(TTPNativeOpenAdsDelegate(mAppInfo.activity))
        }
        // Built-in delegate: it pauses banners for the loading screen and the ad, resumes them on
        // close, and reports loading-screen and ad state to PopupMgr. closeLoadingScreen(false)
        // and onLoaded do nothing here.
        mListeners!!.add(object : TTPOpenAdsDelegate {
            override fun showLoadingScreen() {
                if (mPopupMgr != null) {
                    mPopupMgr.onShow(TTPsourceType.TTP_LOADING_SCREEN)
                }
                mBannersNotifier?.requestBannerAction(BannersNotifier.Action.PAUSE, TTPOpenAdsImpl::class.java.simpleName)
            }

            override fun closeLoadingScreen(res: Boolean) {
                if (res) {
                    if (mPopupMgr != null) {
                        mPopupMgr.onClose(TTPsourceType.TTP_LOADING_SCREEN)
                    }
                    mBannersNotifier?.requestBannerAction(BannersNotifier.Action.RESUME, TTPOpenAdsImpl::class.java.simpleName)
                }
            }

            override fun onLoaded() {

            }

            override fun onShowFailed() {
                if (mPopupMgr != null) {
                    mPopupMgr.onShowFailed(TTPsourceType.TTP_OPENADS)
                }
            }

            override fun onShown() {
                if (mPopupMgr != null) {
                    mPopupMgr.onShow(TTPsourceType.TTP_OPENADS)
                }
                mBannersNotifier?.requestBannerAction(BannersNotifier.Action.PAUSE, TTPOpenAdsImpl::class.java.simpleName)
            }

            override fun onClosed(ilrdData: JSONObject?) {
                mBannersNotifier?.requestBannerAction(BannersNotifier.Action.RESUME, TTPOpenAdsImpl::class.java.simpleName)
            }
        })
        val config = serviceMap.getService(TTPConfiguration::class.java) as TTPConfiguration
        val confJson : JSONObject = config.getConfiguration(OPEN_ADS)
        // Key precedence: static configuration, then a cached key from local storage, later
        // replaced by remote config.
        mKey = confJson.optString(kRC_appOpenAdMobKey)
        val cachedKey = mLocalStorage?.getString(kLS_openAdsCachedKey)
        if (cachedKey != null) {
            Log.v(kTag, "using cached key = $cachedKey")
            mKey = cachedKey
            mCachedKeyExists = true
        }
        Log.v(kTag, "initOpenAdsService:key=$mKey")
        // Test device IDs come from the global config, skipping null entries, and are applied in
        // setGlobalConsentFlags.
        val testDevices: JSONArray? = globalConfig?.optJSONArray(TEST_OPEN_ADS_DEVICES)
        if (testDevices != null) {
            for (i in 0 until testDevices.length()) {
                val testDevice = testDevices.optString(i, null)
                if (testDevice != null) {
                    mTestDevices.add(testDevice)
                }
            }
        }
        mStatus = CachingAdStatus.NotCached

        // When the network comes back, caching is retried. The receiver is released with the
        // Activity.
        val connectivityReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                mConnected = TTPUtils.isNetworkAvailable(mAppInfo.activity)
                Log.d(kTag, "onConnectivityChanged:: connected - $mConnected")
                if (mConnected) {
                    handleCaching("onConnectivityChanged")
                }
            }
        }
        mAppInfo.activity.registerReceiver(connectivityReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        appLifeCycleMgr.register(object : AppLifeCycleOptionalListener {
            override fun onDestroy() {
                mAppInfo.activity.unregisterReceiver(connectivityReceiver)
            }
        })

        initAdmob("init")
    }
}
