package com.privotec.ttplugins.tt_plugins_rewardedinterstitials

private const val TAG = "TTPRewardedInterImpl"

private const val CACHING_DELAY = 30000L

// Config Manager Identifier for rewarded interstitials parameters.
private const val CONFIG_NAME = "rewardedInterstitials"

private const val AD_TYPE = "REWARDED_INTERSTITIAL"

//remote parameters
private const val TEST_DEVICES = "testDevices"
private const val ADMOB_KEY = "rewardedInterAdMobKey"

private val mRemoteParameters = arrayOf(
    ADMOB_KEY,
        "disableAds"
)

/**
 * Built like the openads set but with this plugin's own AdMob key; the set serves lookups by name.
 */
internal val mRemoteParametersSet: Set<String> = HashSet(mRemoteParameters.toList())
