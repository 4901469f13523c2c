/*
 * Marks whether an open ad is not cached, caching or cached.
 */
package com.privotec.ttplugins.tt_plugins_openads

enum class CachingAdStatus {
    NotCached,
    Caching,
    Cached
}
