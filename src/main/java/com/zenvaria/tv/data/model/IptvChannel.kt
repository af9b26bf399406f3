package com.zenvaria.tv.data.model

/**
 * One live channel of an IPTV source (M3U playlist, Xtream account or Stalker portal). The id is
 * scoped to its source, e.g. "playlistId:7" or "stalker:...", so equal provider ids from two
 * sources stay apart.
 */
data class IptvChannel(
    val id: String,
    val name: String,
    val streamUrl: String,
    val group: String = "",
    /** XMLTV channel id (tvg-id) used to match guide data. */
    val epgId: String? = null,
    /** XMLTV display name (tvg-name), a second guide key. */
    val tvgName: String? = null,
    /** Key shared by the quality variants of one channel, a third guide key. */
    val variantKey: String? = null,
    val language: String? = null,
    /** Channel number as the provider lists it, if any. */
    val providerChannelNumber: String? = null,
    /** Headers the provider asks for on every stream request (user agent, referrer ...). */
    val requestHeaders: Map<String, String> = emptyMap(),
    /** Protection of the stream; null for a clear stream. */
    val drmInfo: DrmInfo? = null
) {
    /**
     * DRM of a protected stream: the scheme name as the playlist gives it ("clearkey",
     * "widevine" ...) and the licence server, which may carry "|"-separated extras.
     */
    data class DrmInfo(
        val scheme: String,
        val licenseUrl: String? = null
    )
}
