/*
 * The open ads cache states, with Showing added for rewarded interstitials.
 */
package com.privotec.ttplugins.tt_plugins_rewardedinterstitials

enum class CachingAdStatus {
    NotCached,
    Caching,
    Cached,
    Showing
}
