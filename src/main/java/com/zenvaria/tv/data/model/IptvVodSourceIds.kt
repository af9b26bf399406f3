/*
 * Builds and recognises the add-on ids that tag streams from an IPTV provider's VOD library, so
 * stream lists can tell them apart from ordinary add-on results.
 */
package com.zenvaria.tv.data.model

/**
 * The add-on ids that mark streams found in an IPTV provider's VOD (movie and series) library:
 * one per provider, "iptv_vod:<playlist id>".
 */
object IptvVodSourceIds {
    const val PREFIX = "iptv_vod:"

    /** The add-on id of the VOD streams of the provider (playlist) [providerId]. */
    fun addonIdFor(providerId: String): String = PREFIX + providerId

    /** Whether [addonId] marks a stream of an IPTV provider's VOD library. */
    fun isIptvVodAddonId(addonId: String?): Boolean = addonId?.startsWith(PREFIX) == true
}
