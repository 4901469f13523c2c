package com.privotec.ttplugins.tt_plugins_openads

private const val TAG = "TTPOpenAdsImpl"

// number of hours OpenAds are valid for
private const val NUM_HOURS = 4

private const val OPENADS_CACHING_DELAY = 30000L
private const val OPENADS_SHOW_DELAY = 10000L

// Config Manager Identifier for openads parameters.
private const val OPEN_ADS = "openads"

private const val AD_TYPE = "APP_OPEN"

//remote parameters
private const val TEST_OPEN_ADS_DEVICES = "testDevices"
private const val ADMOB_KEY = "appOpenAdMobKey"

private val mRemoteParameters = arrayOf(
    ADMOB_KEY,
    "disableAds"
)

/**
 * Set form of mRemoteParameters for lookups by name; a duplicate key would collapse into one
 * entry.
 */
internal val mRemoteParametersSet: Set<String> = HashSet(mRemoteParameters.toList())
