/*
 * Runs the AdMob rewarded-interstitial ad service: it waits for consent and optional remote
 * config, initialises the Mobile Ads SDK once, caches one ad at a time, shows it on request and
 * reports each stage to delegates and analytics. Progress is tracked by mStatus, which moves from
 * NotCached to Caching, then (outside this file) to Cached, then to Showing and back to NotCached
 * when the ad closes. Caching is retried from several triggers: SDK init completion, app resume,
 * connectivity changes and one second after each close. Every attempt funnels through
 * handleCaching, which checks the shared flags (foreground, connected, enabled, remote config
 * received, consent known) before loading. Delegates in mListeners receive readiness, shown and
 * closed events; the close event carries a shouldReward flag plus any impression-level revenue
 * data collected during the show.
 */
package com.privotec.ttplugins.tt_plugins_rewardedinterstitials

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.util.Log

import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import com.privotec.ttplugins.tt_plugins_rewardedinterstitials.android.TTPNativeRewardedInterstitialsDelegate
import com.privotec.ttplugins.tt_plugins_rewardedinterstitials.unity.TTPUnityRewardedInterstitialsDelegate
import com.privotec.ttplugins.ttpcore.TTPAppLifeCycleMgr
import com.privotec.ttplugins.ttpcore.TTPServiceManager
import com.privotec.ttplugins.ttpcore.TTPSessionMgr
import com.privotec.ttplugins.ttpcore.common.TTPAdProviderInitializer
import com.privotec.ttplugins.ttpcore.common.TTPAppInfo
import com.privotec.ttplugins.ttpcore.common.TTPBreadCrumbs
import com.privotec.ttplugins.ttpcore.common.TTPConfiguration
import com.privotec.ttplugins.ttpcore.common.TTPUtils
import com.privotec.ttplugins.ttpcore.enums.AudienceMode
import com.privotec.ttplugins.ttpcore.enums.ConsentType
import com.privotec.ttplugins.ttpcore.enums.TTPMonetizationType
import com.privotec.ttplugins.ttpcore.enums.TTPsourceType
import com.privotec.ttplugins.ttpcore.interfaces.Analytics
import com.privotec.ttplugins.ttpcore.interfaces.BannersNotifier
import com.privotec.ttplugins.ttpcore.interfaces.Billing
import com.privotec.ttplugins.ttpcore.interfaces.ECPMService
import com.privotec.ttplugins.ttpcore.interfaces.PopupMgr
import com.privotec.ttplugins.ttpcore.interfaces.PrivacySettings
import com.privotec.ttplugins.ttpcore.interfaces.RemoteConfig
import com.privotec.ttplugins.ttpcore.interfaces.RewardedInterstitials
import com.privotec.ttplugins.ttpcore.interfaces.TTIDProvider
import com.privotec.ttplugins.ttpcore.interfaces.delegates.AppLifeCycleOptionalListener
import com.privotec.ttplugins.ttpcore.interfaces.internal.TTPNoAdsItemPurchased
import com.privotec.ttplugins.ttpcore.interfaces.internal.TTPService
import com.privotec.ttplugins.ttpcore.interfaces.internal.TTPUnityMessenger

import java.util.ArrayList
import java.util.Timer
import java.util.UUID

import org.json.JSONException
import org.json.JSONObject

/**
 * Log tag; internal so other classes in this module can use the same tag.
 */
internal const val TAG = "TTPRewardedInterImpl"

private const val CACHING_DELAY = 30000L

// Config Manager Identifier for rewarded interstitials parameters.
private const val CONFIG_NAME = "rewardedInterstitials"

/**
 * Ad type label written into the adRequest, adShow, adIsReady and adClosed analytics events.
 */
private const val AD_TYPE = "REWARDED_INTERSTITIAL"

//remote parameters
private const val TEST_DEVICES = "testDevices"
/**
 * Config key for the AdMob ad unit id, read from local configuration and optionally overridden by
 * remote config.
 */
private const val ADMOB_KEY = "rewardedInterAdMobKey"

/**
 * Remote parameters this service subscribes to; onRemoteConfigReady reads both the key and the
 * disableAds flag.
 */
private val mRemoteParameters = arrayOf(
    ADMOB_KEY,
        "disableAds"
)

/**
 * Set form of the remote parameter names, passed to RemoteConfig.addListener.
 */
internal val mRemoteParametersSet: Set<String> = HashSet(mRemoteParameters.toList())

/**
 * Takes its collaborators from the service map at construction; TTPAppInfo, TTPAppLifeCycleMgr and
 * TTPConfiguration are cast as non-null, so they must be registered, while the other services are
 * optional and each use is null-guarded.
 */
class TTPRewardedInterstitialsImpl(serviceMap: TTPServiceManager.ServiceMap, globalConfig: JSONObject?): TTPService, RewardedInterstitials,
    TTIDProvider.Listener, RemoteConfig.Listener, TTPNoAdsItemPurchased, OnUserEarnedRewardListener {

    // Test device ids copied from the global config's testDevices array; applied to AdMob's
    // request configuration in setGlobalConsentFlags.
    private val mTestDevices: MutableList<String> = ArrayList()

    private val mAppInfo: TTPAppInfo = serviceMap.getService(TTPAppInfo::class.java) as TTPAppInfo

    private val mPopupMgr = serviceMap.getService(PopupMgr::class.java) as PopupMgr?
    private val mBannersNotifier = serviceMap.getService(BannersNotifier::class.java) as BannersNotifier?
    private val mEcpm = serviceMap.getService(ECPMService::class.java) as ECPMService?
    private val mAnalytics = serviceMap.getService(Analytics::class.java) as Analytics?
    private val mLifeCycleMgr = serviceMap.getService(TTPAppLifeCycleMgr::class.java) as TTPAppLifeCycleMgr

    // The loaded ad; assigned by code outside this file and shown from show().
    internal var mRewardedInterstitialAd: RewardedInterstitialAd? = null
    // True while remote config is enabled but has not yet delivered parameters; it blocks
    // initAdmob during init and blocks caching until onRemoteConfigReady clears it.
    private var mWaitForRemote = false
    private val mPrivacySettings: PrivacySettings? = serviceMap.getService(PrivacySettings::class.java) as PrivacySettings?
    private var mLocation: String? = null
    // Name of the serving ad network; every analytics payload falls back to "admob-unknown" when
    // it is null.
    internal var mAdNetwork: String? = null
    // Fresh UUID per load request, reported as "Unique Ad ID" in view, reward and close events.
    private var mAdId: String? = null
    // Impression-level revenue data gathered during a show; merged into the close result and reset
    // after each close.
    private var mIlrdData: JSONObject = JSONObject()

    // Per-instance counters for views and rewards, reported as "Times Per Session".
    private var viewCounter = 0
    private var rewardCounter = 0

    internal var mListeners: MutableList<TTPRewardedInterstitialsDelegate> = ArrayList()
    private var mNoAdsPurchased = false
    // Starts false and is only updated by the connectivity receiver, so neither caching nor
    // isReady succeeds until that receiver has run at least once.
    private var mConnected = false
    // Set by onUserEarnedReward, reset when an ad is shown and after each close; dismissAds reads
    // it to decide the reward.
    private var mRewarded = false
    // Cleared by remote config when disableAds is set or the key is empty or "disable";
    // handleCaching will not load while it is false.
    private var mEnabled = false
    private var mTimer: Timer? = null

    // Caching state machine; some writes are wrapped in synchronized on this instance, and
    // handleCaching takes its snapshot under the same lock.
    internal var mStatus = CachingAdStatus.NotCached
    // AdMob ad unit id; cacheAd refuses to load when it is null or empty.
    private var mKey: String? = null
    // True between onPaused and onResume; handleCaching skips loading while the app is in the
    // background.
    private var mApplicationInBG = false

    // Both callbacks are assigned at the end of init, after the rest of the setup.
    var rewardedInterstitialAdLoadCallback: RewardedInterstitialAdLoadCallback
    var fullScreenContentCallback: FullScreenContentCallback

    init {
        mIlrdData = JSONObject()

        Log.d(TAG, "RewardedInterstitials starts.")
        
        mEnabled = true

        // On resume the service retries caching; on pause it cancels any pending timer.
        mLifeCycleMgr.register(object : AppLifeCycleOptionalListener {
            override fun onResume(sessionState: TTPSessionMgr.SessionState) {
                mApplicationInBG = false

                Log.d(TAG, "onResume")

                handleCaching()
            }

            override fun onPaused() {
                mApplicationInBG = true
                mTimer?.cancel()
                mTimer = null
            }
        })


        // With enabled remote config, AdMob init is deferred until onRemoteConfigReady, so the
        // configured key or disable flag applies before the first load.
        val remoteConfig = serviceMap.getService(RemoteConfig::class.java) as RemoteConfig?

        if (remoteConfig != null && remoteConfig.isEnabled) {
            mWaitForRemote = true
            remoteConfig.addListener(this, mRemoteParametersSet)
        }

        if (mPrivacySettings != null) {
            mPrivacySettings.registerToTTID(this)
        }

        TTPUtils.loadAdditionalAdaptersIfNeeded(mPrivacySettings, mAppInfo, "TTPRewardedInterImpl:onInit")
        
        // Resets the list before adding delegates; the platform delegate is added first, then the
        // internal one that drives popup and banner bookkeeping.
        mListeners = ArrayList()

        // A Unity messenger service selects the Unity bridge delegate; otherwise events go to the
        // native delegate bound to the activity.
        val ttpUnityMessengerService = serviceMap.getService(TTPUnityMessenger::class.java) as TTPUnityMessenger?
        if (ttpUnityMessengerService != null) {
            mListeners.add(TTPUnityRewardedInterstitialsDelegate(ttpUnityMessengerService))
        } else {
            mListeners.add(TTPNativeRewardedInterstitialsDelegate(mAppInfo.activity))
        }
        // Internal delegate: while an ad is shown banners are paused and the popup manager is
        // told, and both are resumed or closed when the ad closes or fails to show.
        mListeners.add(object: TTPRewardedInterstitialsDelegate {
            override fun onShowFailed() {
                mPopupMgr?.onShowFailed(TTPsourceType.TTP_REWARDED_INTERSTITIAL)
            }

            override fun adIsReady() {

            }

            override fun adIsNotReady() {

            }
            override fun onShown() {
                mPopupMgr?.onShow(TTPsourceType.TTP_REWARDED_INTERSTITIAL)
                mBannersNotifier?.requestBannerAction(BannersNotifier.Action.PAUSE, TTPRewardedInterstitialsImpl::class.java.simpleName)
            }

            override fun onClosedWithResult(ilrdData: JSONObject?) {
                mPopupMgr?.onClose(TTPsourceType.TTP_REWARDED_INTERSTITIAL)
                mBannersNotifier?.requestBannerAction(BannersNotifier.Action.RESUME, TTPRewardedInterstitialsImpl::class.java.simpleName)
            }

        })

        // Starts with the current no-ads purchase state and stays registered for later changes.
        val billing = serviceMap.getService(Billing::class.java) as Billing?
        if (billing != null) {
            billing.registerNoAdsItemPurchasedListener(this)
            mNoAdsPurchased = billing.isNoAdsItemPurchased
        }


        // The local config supplies the default ad unit key; a non-blank remote value can replace
        // it later.
        val configuration = (serviceMap.getService(TTPConfiguration::class.java) as TTPConfiguration).getConfiguration(CONFIG_NAME)
        mKey = configuration.optString(ADMOB_KEY)
        Log.v(TAG, "initRewardedInterstitialsService" + ":key=" + mKey)

        val testDevices = globalConfig?.optJSONArray(TEST_DEVICES)
        if (testDevices != null) {
            for (i in 0 until testDevices.length()) {
                // Null entries are skipped, so only non-null strings are stored as test devices.
                val testDevice = testDevices.optString(i, null)
                if (testDevice != null) {
                    mTestDevices.add(testDevice)
                }
            }
        }

        mStatus = CachingAdStatus.NotCached
        mApplicationInBG = false

        // On connectivity change it updates mConnected; when online it either starts caching (no
        // ad or NotCached) or re-announces readiness, and when offline it tells every delegate the
        // ad is not ready.
        val connectionReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                mConnected = TTPUtils.isNetworkAvailable(mAppInfo.activity)
                Log.d(TAG, "reachabilityChangedRV")
                if (mConnected) {
                    if (mRewardedInterstitialAd == null || mStatus == CachingAdStatus.NotCached) {
                        handleCaching()
                    } else {
                        for (delegate in mListeners) {
                            delegate.adIsReady()
                        }
                    }
                } else {
                    for (delegate in mListeners) {
                        delegate.adIsNotReady()
                    }
                }
            }
        }

        // Listens for the platform connectivity broadcast on the activity and unregisters when the
        // lifecycle manager reports onDestroy.
        val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        mAppInfo.activity.registerReceiver(connectionReceiver, filter)
        mLifeCycleMgr.register(object : AppLifeCycleOptionalListener {
            override fun onDestroy() {
                mAppInfo.activity.unregisterReceiver(connectionReceiver)
            }
        })

        // Without remote config, AdMob init starts right away; otherwise onRemoteConfigReady calls
        // initAdmob.
        if (!mWaitForRemote) {
            initAdmob()
        }

        rewardedInterstitialAdLoadCallback = TTPRewardedInterstitialsLoadCallback(this)
        // Full-screen callbacks: a failed show and a dismissal both go through dismissAds, so both
        // reset the status, notify delegates and schedule the next load.
        fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                Log.d(TAG, "onAdFailedToShowFullScreenContent:adNetwork=$mAdNetwork"
                        + "  code=" + adError.message)
                TTPBreadCrumbs.writeBreadCrumb("TTPRewardedInterImpl:onAdFailedToShowFullScreenContent:adNetwork=" + mAdNetwork + " error=" + adError.message)
                dismissAds()
            }

            override fun onAdShowedFullScreenContent() {
                // Clears any stale reward so that only a reward earned during this show counts at
                // dismissal.
                mRewarded = false
                Log.d(TAG, "onAdShowedFullScreenContent")
                Log.v(TAG, "local log - adShow , params - ${getAdShowEventParams()}")
                Log.v(TAG, "local log - ad_impression params - ${createFirebaseAdImpressionEvent(null)}")
                TTPBreadCrumbs.writeBreadCrumb("TTPRewardedInterImpl:onAdShowedFullScreenContent:adNetwork=" + mAdNetwork)
                // Marks the ad as Showing under the instance lock, then logs a view and notifies
                // delegates.
                synchronized(this) { mStatus = CachingAdStatus.Showing }
                logAnalyticsForProvider(false)
                for (delegate in mListeners) {
                    delegate.onShown()
                }
            }

            override fun onAdDismissedFullScreenContent() {
                Log.d(TAG, "onAdDismissedFullScreenContent: mRewarded=$mRewarded")
                TTPBreadCrumbs.writeBreadCrumb("TTPRewardedInterImpl:onAdDismissedFullScreenContent:adNetwork=" + mAdNetwork + " mRewarded=" + mRewarded)
                dismissAds()
            }
        }
    }

    // Does nothing while consent is UNKNOWN; onConsentUpdate calls this again once consent
    // changes.
    private fun initAdmob() {
        if (mPrivacySettings != null && mPrivacySettings.consent == ConsentType.UNKNOWN) {
            return
        }

        Log.d(TAG, "initAdmob")

        // Global consent flags are set on every call, before the one-time SDK initialisation.
        setGlobalConsentFlags()

        // The shared initializer runs initCallback at most once across ad services; endCallback
        // then starts caching for this service.
        TTPAdProviderInitializer.getInstance().performOnce(object : TTPAdProviderInitializer.Listener {
            override fun initCallback() {
                Log.d(TAG, "initAdmob")
                // Its completion marks the shared initializer finished; caching is started from
                // endCallback.
                MobileAds.initialize(mAppInfo.activity, OnInitializationCompleteListener {
                    TTPAdProviderInitializer.getInstance().onPerformEndCallback()
                })
            }

            override fun endCallback() {
                handleCaching()
            }
        })
    }

    /**
     * Maps privacy settings onto AdMob's global request configuration and forwards consent to
     * partners. With no privacy service the values are: not child-directed, under-age 0,
     * hasConsent true, personalizedAds false, version "1.0", no CCPA.
     */
    private fun setGlobalConsentFlags() {
        // Child-directed when the audience is CHILDREN or MIXED_CHILDREN; a missing privacy
        // service compares as null and gives false.
        val isChildDirected =
                mPrivacySettings?.audienceMode == AudienceMode.CHILDREN
                        || mPrivacySettings?.audienceMode == AudienceMode.MIXED_CHILDREN

        // Under-age tag is 1 only for UA consent, for example UA yields 1 and PA yields 0.
        val isUnderAgeOfConsent = if (mPrivacySettings?.consent == ConsentType.UA){
            Log.v(TAG, "addExtrasToRequest tag_for_under_age_of_consent - YES")
            1
        } else 0

        Log.v(TAG, "addExtrasToRequest tagForChildDirectedTreatment ${if (isChildDirected)  "YES" else "NO"}")

        // Rebuilds from the current global configuration so only these three settings change.
        val requestConfiguration = MobileAds.getRequestConfiguration().toBuilder()
                .setTagForChildDirectedTreatment(if(isChildDirected) 1 else 0)
                .setTagForUnderAgeOfConsent(isUnderAgeOfConsent)
                .setTestDeviceIds(mTestDevices)
                .build()
        MobileAds.setRequestConfiguration(requestConfiguration)

        Log.v(TAG, "addExtrasToRequest tagForChildDirectedTreatment ${if (isChildDirected)  "YES" else "NO" }")
        // Personalised ads are allowed when consent is NE or PA.
        val personalizedAds = (mPrivacySettings?.consent == ConsentType.NE || mPrivacySettings?.consent == ConsentType.PA)
        val consentVersion = mPrivacySettings?.version ?: "1.0"
        // True for every consent value other than NE, including when there is no privacy service;
        // for example NE gives personalizedAds true but hasConsent false.
        val hasConsent = mPrivacySettings?.consent != ConsentType.NE
        val ccpaJurisdiction = mPrivacySettings?.isCcpaJurisdiction ?: false
        TTPForwardConsentRewardedInter.getInstance().setConsent(mAppInfo.activity, personalizedAds, isUnderAgeOfConsent != 0, consentVersion, hasConsent, mAnalytics, ccpaJurisdiction)
    }

    // Builds the ad request with at most one AdMob network extra set to "1": "rdp" applies to CCPA
    // cases and "npa" to the rest.
    private fun addExtrasToRequest(): AdRequest {
        var npaOrRdp = ""
        var shouldAddExtra = false
        val builder = AdRequest.Builder()
        if (mPrivacySettings != null) {
            // In a CCPA jurisdiction or do-not-sell mode, "rdp" is added only when do-not-sell is
            // on; for example jurisdiction true with do-not-sell false adds nothing.
            if (mPrivacySettings.isCcpaJurisdiction || mPrivacySettings.isCcpaDoNotSellMode) {
                shouldAddExtra = mPrivacySettings.isCcpaDoNotSellMode
                npaOrRdp = "rdp"
            } else {
                // Outside CCPA, "npa" is added for any consent other than NE or PA, for example
                // UA; with no privacy service no extra is added.
                shouldAddExtra = mPrivacySettings.consent != ConsentType.NE && mPrivacySettings.consent != ConsentType.PA
                npaOrRdp = "npa"
            }
        }

        if (shouldAddExtra) {
            Log.v(TAG, "addExtrasToRequest $npaOrRdp - 1")
            val bundle = Bundle()
            bundle.putString(npaOrRdp, "1")
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, bundle)
        }

        return builder.build()
    }

    // Single entry point for loading; it is called from init completion, resume, connectivity
    // changes and after each close.
    internal fun handleCaching() {
        Log.d(TAG, "handleCaching")
        var status: CachingAdStatus
        // Reads the status under the instance lock so concurrent show or dismiss transitions are
        // seen consistently.
        synchronized(this@TTPRewardedInterstitialsImpl) { status = mStatus }

        if (mPrivacySettings != null && mPrivacySettings.consent == ConsentType.UNKNOWN) {
            Log.d(TAG, "handleCaching - no consent yet, delaying caching.")
            return
        }

        // Loads only when the app is in the foreground, online, the status is NotCached, remote
        // config is not pending and the service is enabled.
        if ((!mApplicationInBG && mConnected) && (mRewardedInterstitialAd == null || mStatus != CachingAdStatus.Cached)
                && status == CachingAdStatus.NotCached && !mWaitForRemote && mEnabled) {
            cacheAd()
        }
    }

    private fun cacheAd() {
        Log.d(TAG, "cacheAd")

        TTPBreadCrumbs.writeBreadCrumb("TTPRewardedInterstitialsImpl::cacheAd")

        if (mKey.isNullOrEmpty()) {
            Log.d(TAG, "Missing rewardedInterstitials key - ad will not load")
            return
        }

        // Moves to Caching before the load is posted, so repeated handleCaching calls in the
        // meantime do not start a second load.
        mStatus = CachingAdStatus.Caching

        val adRequest = addExtrasToRequest()

        // A new ad id is generated and the adRequest event sent just before each load, and the
        // load itself is posted to the UI thread.
        mAppInfo.activity.runOnUiThread {
            mAdId = UUID.randomUUID().toString()
            sendAdRequestEvent()
            mKey?.let {
                RewardedInterstitialAd.load(mAppInfo.activity, it,
                        adRequest, rewardedInterstitialAdLoadCallback)
            }
        }
    }

    // Shared end-of-show path: it resets the status, logs a reward if one was earned, reports the
    // result to delegates and schedules the next load.
    private fun dismissAds() {

        synchronized(this@TTPRewardedInterstitialsImpl) { mStatus = CachingAdStatus.NotCached }
        if (mRewarded) {
            logAnalyticsForProvider(true)
        }


        // Close result: shouldReward first, then every ILRD key copied in; an ILRD key named
        // shouldReward would overwrite the flag.
        val ilrdDataToTriggerDelegate = JSONObject()

        try {
            ilrdDataToTriggerDelegate.put("shouldReward", mRewarded)
            val keys = mIlrdData.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                ilrdDataToTriggerDelegate.put(key, mIlrdData.get(key))
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        for (delegate in mListeners) {
            delegate.onClosedWithResult(ilrdDataToTriggerDelegate)
        }

        // Cleared only after the delegates have received the merged copy.
        mIlrdData = JSONObject()

        logAdEvent("Rewarded Interstitials Complete View")
        mRewarded = false
        // Reloads after 1000 ms on the calling thread's looper, which gives the dismissed ad time
        // to release before a new load.
        val handler = Handler()
        handler.postDelayed({ handleCaching() }, 1000)
    }

    override fun onUserEarnedReward(rewardItem: RewardItem) {
        Log.d(TAG, "onRewarded: rewardItem=" +
                rewardItem.type + " amount=" +
                rewardItem.amount)

        TTPBreadCrumbs.writeBreadCrumb("TTPRewardedInterImpl:onRewarded:adNetwork=" + mAdNetwork + " rewardItem=" +
                rewardItem.type + " amount=" +
                rewardItem.amount)

        // Only records the reward; it is acted on when dismissAds runs.
        mRewarded = true
    }

    // Builds the ad_impression payload; revenue is micros divided by one million, e.g. 2_500_000
    // becomes 2.5, and with a null value both value and currency are "NA".
    private fun createFirebaseAdImpressionEvent(adValue: AdValue?): JSONObject {
        val eventParams = JSONObject()
        val value: Any =
                if (adValue == null) {
                    "NA"
                } else {
                    adValue.valueMicros / 1_000_000.0
                }
        try {
            eventParams.put("value", value)
            eventParams.put("currency", adValue?.currencyCode ?: "NA")
            eventParams.put("ad_format", "rewardedinter")
            eventParams.put("ad_platform", "admob")
            eventParams.put("ad_source", mAdNetwork ?: "admob-unknown")
            eventParams.put("ad_unit_name", "NA")
        } catch (exception: JSONException) {
            Log.e(TAG, "createFirebaseAdImpressionEvent: can't create event params")
            exception.printStackTrace()
        }
        return eventParams
    }

    // Builds revenue parameters for one paid event and also records the network into mIlrdData so
    // the close result carries it; the network is only added while an ad object is held.
    internal fun createILRDParametersFor(adValue: AdValue): JSONObject {
        val eventParams = JSONObject()
        try {
            if (mRewardedInterstitialAd != null) {
                eventParams.put("network", mAdNetwork ?: "admob-unknown")
                mIlrdData.put("network", mAdNetwork ?: "admob-unknown")
            }

            val value = adValue.valueMicros / 1_000_000.0
            eventParams.put("ilrd_publisher_revenue", value)
            eventParams.put("ilrd_currency", adValue.currencyCode)
            eventParams.put("ilrd_precision", TTPUtils.convertPrecisionType(adValue.precisionType))
        } catch (exception: JSONException) {
            Log.e(TAG, "failed to create ILRD params. exception - $exception")
            exception.printStackTrace()
        }
        return eventParams
    }

    // adShow payload marking one rewarded-interstitial view and zero for other formats; returns
    // null if JSON construction fails.
    private fun getAdShowEventParams(): JSONObject? {
        return try {
            val eventParams = JSONObject().apply {
                put("adProvider", mAdNetwork ?: "admob-unknown")
                put("adType", AD_TYPE)
                put("adStatus", "SHOWN")
                put("rvShown", 0)
                put("interShown", 0)
                put("bannerShown", 0)
                put("openAdShown", 0)
                put("rewardedInterShown", 1)
                put("location", mLocation ?: "NA")
                put("incentivizedAd", true)
                // eCPM comes from the optional eCPM service and is 0 when that service is absent.
                put("ecpm", mEcpm?.getECPM(TTPMonetizationType.TTP_REWARDED_INTER) ?: 0)
            }
            eventParams
        } catch (e: JSONException) {
            Log.e(TAG, "failed to create params for adShow event. exception - $e")
            null
        }
    }

    internal fun sendFirebaseAdImpressionEvent(adValue: AdValue) {
        mAnalytics?.logEvent(4L,
            "ad_impression", createFirebaseAdImpressionEvent(adValue), false, true)
    }

    private fun sendAdRequestEvent() {
        try {
            val eventParams = JSONObject()

            eventParams.put("adType", AD_TYPE)

            mAnalytics?.logEvent(4L,
                "adRequest", eventParams, false, true)

        } catch (e: JSONException) {
            Log.e(TAG, "failed to sendAdRequestEvent to log rewarded interstitial. exception -$e")
            e.printStackTrace()
        }
    }

    // Increments the view or reward counter and reports it; counts run 1 to 9, then "10+" from the
    // tenth onward, e.g. the ninth view sends "9" and the tenth "10+".
    private fun logAnalyticsForProvider(isReward: Boolean) {
        val event_name: String
        val count: String
        if (isReward) {
            event_name = "Rewarded Interstitials Reward Achieved"
            count = if (++rewardCounter >= 10) "10+" else rewardCounter.toString()
        } else {
            count = if (++viewCounter >= 10) "10+" else viewCounter.toString()
            event_name = "Rewarded Interstitials View"
        }

        try {
            val eventParams = JSONObject()
            eventParams.put("adProvider", mAdNetwork ?: "admob-unknown")
            eventParams.put("Times Per Session", count)
            eventParams.put("Unique Ad ID", mAdId ?: "NA")
            eventParams.put("location", mLocation ?: "NA")
            mAnalytics?.logEvent(
                    1L, event_name, eventParams, false, true)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        Log.d(TAG, "Log Analytics Event :: $event_name adProvider=$mAdNetwork Times Per Session=$count")
    }

    // Sends two events on close: the named completion event and an adClosed event whose fields
    // other than provider, type and platform are fixed placeholders.
    private fun logAdEvent(eventName: String) {
        try {
            val eventParams = JSONObject()
            eventParams.put("adProvider", mAdNetwork ?: "admob-unknown")
            eventParams.put("Unique Ad ID", mAdId ?: "NA")
            eventParams.put("location", mLocation ?: "NA")
            mAnalytics?.logEvent(
                    1L, eventName, eventParams, false, true)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        try {
            val eventParams = JSONObject()
            eventParams.put("adClicked", false)
            eventParams.put("adEcpm", 0)
            eventParams.put("adLeftApplication", false)
            eventParams.put("adProvider", mAdNetwork ?: "admob-unknown")
            eventParams.put("adProviderVersion", "NA")
            eventParams.put("adSdkVersion", "NA")
            eventParams.put("adType", AD_TYPE)
            eventParams.put("adStatus", "NA")
            eventParams.put("platform", "ANDROID")
            mAnalytics?.logEvent(6L, "adClosed", eventParams, false, true)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    // Caller-supplied parameters are copied over the defaults and replace any same-named key; if
    // the default params are null nothing is merged and null is logged.
    internal fun sendAdShowEvent(targets: Long, additionalParameters: JSONObject?) {
        val eventParams = getAdShowEventParams()

        if (additionalParameters != null) {
            val keys = additionalParameters.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                if (eventParams != null) {
                    try {
                        eventParams.put(key, additionalParameters.get(key))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        }

        mAnalytics?.logEvent(targets, "adShow", eventParams, false, true)
    }

    // Reports readiness twice, once as a named event and once as the generic adIsReady event.
    internal fun logAdIsReady(isAdReady: Boolean) {
        try {
            val eventParams = JSONObject()
            eventParams.put("adProvider", mAdNetwork ?: "admob-unknown")
            eventParams.put("Ad Is Ready", isAdReady)
            mAnalytics?.logEvent(1L, "Rewarded Interstitials Ad Is Ready", eventParams, false, true)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        sendAdReadyEvent(isAdReady)
    }

    private fun sendAdReadyEvent(isReady: Boolean) {
        try {
            val eventParams = JSONObject()

            eventParams.put("adProvider", mAdNetwork ?: "admob-unknown")
            eventParams.put("adType", AD_TYPE)
            eventParams.put("isReady", isReady)

            mAnalytics?.logEvent(4L,
                    "adIsReady", eventParams, false, true)

        } catch (e: JSONException) {
            Log.e(TAG, "failed to sendAdReadyEvent to log rewarded video. exception -$e")
            e.printStackTrace()
        }
    }

    // Starts a timed event that endPopupEvent closes with a cancelled flag.
    private fun startPopupEvent() {
        mAnalytics?.logEvent(4L,
                "rvInterPopupShown", null, true, true)
    }

    private fun endPopupEvent(cancelled: Boolean) {
        try {
            val eventParams = JSONObject()
            eventParams.put("cancelled", cancelled)
            mAnalytics?.endLogEvent("rvInterPopupShown", eventParams)

        } catch (e: JSONException) {
            Log.e(TAG, "failed to endPopupEvent. exception -$e")
            e.printStackTrace()
        }
    }

    // Returns false only when isReady fails; otherwise it returns true even when the ad turns out
    // not to be cached, after reporting a failed show and not-ready to delegates.
    override fun show(location: String?, force: Boolean): Boolean {
        TTPBreadCrumbs.writeBreadCrumb("TTPRewardedInterstitialsImpl:show:adNetwork=$mAdNetwork location=$location")
        Log.d(TAG, "show: $location")

        // Stored so the following view, reward and close events report this location.
        mLocation = location

        // Closing the popup timer as not cancelled, since a show request means the popup was
        // accepted.
        endPopupEvent(false)

        if (!isReady(force)) {
            return false
        }

        mPopupMgr?.onRequestShow(TTPsourceType.TTP_REWARDED_INTERSTITIAL)

        if (mStatus != CachingAdStatus.Cached) {
            Log.e(TAG, "show:: isLoaded returned false")
            for (delegate in mListeners) {
                delegate.onShowFailed()
            }

            for (delegate in mListeners) {
                delegate.adIsNotReady()
            }

            return true
        }

        // The show is posted to the UI thread and the status is set to Showing right away, so a
        // second show or a caching attempt is refused until dismissal.
        mAppInfo.activity.runOnUiThread {
            mRewardedInterstitialAd?.show(mAppInfo.activity, this@TTPRewardedInterstitialsImpl)
        }

        synchronized(this@TTPRewardedInterstitialsImpl) { mStatus = CachingAdStatus.Showing }

        for (delegate in mListeners) {
            delegate.adIsNotReady()
        }

        return true
    }

    // Ready only when cached, online, allowed by the popup manager (true if absent) and either
    // forced or no-ads not bought; for example a cached, online ad after a no-ads purchase is
    // ready only with force true.
    override fun isReady(force: Boolean): Boolean {
        return (mStatus == CachingAdStatus.Cached) && mConnected && (mPopupMgr?.shouldShow(TTPsourceType.TTP_REWARDED_INTERSTITIAL) ?: true) && (force || !mNoAdsPurchased)
    }

    // Pauses banners and starts the popup timer while the pre-ad popup is visible.
    override fun popupShown() {
        Log.d(TAG, "popupShown: ")
        mPopupMgr?.onShow(TTPsourceType.TTP_REWARDED_INTERSTITIAL_POPUP)
        mBannersNotifier?.requestBannerAction(BannersNotifier.Action.PAUSE, TTPRewardedInterstitialsImpl::class.java.simpleName)
        startPopupEvent()
    }

    // Reverses popupShown and ends the popup timer as cancelled.
    override fun popupCancelled() {
        Log.d(TAG, "popupCancelled: ")
        mPopupMgr?.onClose(TTPsourceType.TTP_REWARDED_INTERSTITIAL_POPUP)
        mBannersNotifier?.requestBannerAction(BannersNotifier.Action.RESUME, TTPRewardedInterstitialsImpl::class.java.simpleName)
        endPopupEvent(true)
    }

    // Loads extra adapters for the new consent and retries init, which still returns early if
    // consent is UNKNOWN.
    override fun onConsentUpdate() {
        Log.d(TAG, "onConsentUpdate")
        TTPUtils.loadAdditionalAdaptersIfNeeded(mPrivacySettings, mAppInfo, "TTPRewardedInterImpl:onConsentUpdate")
        initAdmob()
    }

    override fun onRemoteConfigReady(parameters: JSONObject?) {
        Log.d(TAG, "onRemoteConfigReady:parameters=$parameters")

        // A null parameter object leaves the key and enabled flag unchanged but still releases the
        // wait below.
        if (parameters != null) {
            val key = parameters.optString(ADMOB_KEY)
            if (!key.isNullOrBlank()) {
                mKey = key
            }

            // The default is !mEnabled, so a missing flag keeps the current value: enabled true
            // gives default false and the result stays true.
            mEnabled = !parameters.optBoolean("disableAds", !mEnabled)

            if (mKey != null) {
                // An empty key or the literal "disable" turns the service off.
                if (mKey!!.isEmpty() || mKey == "disable") {
                    mEnabled = false
                }
            }
            if (!mEnabled) {
                Log.v(TAG, "disabling due to remote configuration")
            }
        }

        Log.v(TAG, "onRemoteConfigUpdate: key = $mKey")

        // Releases the remote wait and starts AdMob init, which now runs with the resolved key and
        // enabled flag.
        mWaitForRemote = false
        initAdmob()
    }

    override fun getServiceVersion(): String {
        return TTPUtils.parseServiceVersion(BuildConfig.VERSION_NAME)
    }

    // Updates the flag isReady uses to block unforced shows.
    override fun noAdsPurchased(value: Boolean) {
        Log.d(TAG, "noAdsPurchased:value=$value")
        mNoAdsPurchased = value
    }

    override fun onReceivedTTID(ttid: String?) {
    }
}
