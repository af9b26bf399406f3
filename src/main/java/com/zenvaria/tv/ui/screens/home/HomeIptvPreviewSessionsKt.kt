/*
 * Builds the HTTP client, request headers, data source and media source for a home-screen IPTV
 * preview. The client adds an IptvPlaybackConnections interceptor. Channel headers are filtered
 * and given a default User-Agent. When a session was admitted, requests go through that session's
 * call factory. The media source is HLS or the default factory, and both use the IPTV extractors.
 */
package com.zenvaria.tv.ui.screens.home

import android.content.Context
import androidx.media3.common.MediaItem
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource
import com.zenvaria.tv.network.IptvPlaybackConnections
import com.zenvaria.tv.network.IptvStreamSession
import com.zenvaria.tv.ui.screens.player.safePlaybackHeaders
import com.zenvaria.tv.ui.screens.tv.live.iptvExtractorsFactory
import com.zenvaria.tv.ui.screens.tv.live.iptvHlsExtractorFactory
import okhttp3.OkHttpClient

/**
 * This is how long, in milliseconds, HomeIptvPreviewSessions skips panel checks for an account
 * after a refusal.
 */
const val DEFAULT_IPTV_PREVIEW_REFUSAL_MS = 60_000L

fun homeHeroIptvClient(heroClient: OkHttpClient): OkHttpClient =
    heroClient.newBuilder()
        .addInterceptor(IptvPlaybackConnections())
        .build()

fun homeIptvPreviewHeaders(
    userAgent: String,
    channelHeaders: Map<String, String>,
): Map<String, String> {
    val headers = safePlaybackHeaders(channelHeaders)
    // A channel User-Agent in any letter case wins over the default. Otherwise the default is
    // added first and the channel headers follow.
    return if (headers.keys.any { it.equals("User-Agent", ignoreCase = true) })
        headers
    else
        mapOf("User-Agent" to userAgent) + headers
}

fun homeIptvPreviewDataSource(
    iptvClient: OkHttpClient,
    headers: Map<String, String>,
    session: IptvStreamSession?,
): OkHttpDataSource.Factory =
    OkHttpDataSource.Factory(session?.callFactory(iptvClient) ?: iptvClient)
        .setDefaultRequestProperties(headers)

fun homeIptvPreviewSource(
    context: Context,
    iptvClient: OkHttpClient,
    headers: Map<String, String>,
    session: IptvStreamSession?,
    item: MediaItem,
    useHls: Boolean,
): MediaSource {
    val dataSource = homeIptvPreviewDataSource(iptvClient, headers, session)
    if (useHls) {
        return HlsMediaSource.Factory(dataSource)
            .setAllowChunklessPreparation(false)
            .setExtractorFactory(iptvHlsExtractorFactory())
            .createMediaSource(item)
    }
    return DefaultMediaSourceFactory(context, iptvExtractorsFactory())
        .setDataSourceFactory(dataSource)
        .createMediaSource(item)
}
