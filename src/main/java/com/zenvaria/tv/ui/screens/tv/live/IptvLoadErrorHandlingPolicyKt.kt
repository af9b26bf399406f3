@file:JvmName("IptvLoadErrorHandlingPolicyKt")

package com.zenvaria.tv.ui.screens.tv.live

import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.util.Util

internal const val DEFAULT_IPTV_REPEAT_DROP_WINDOW_MS = 60_000L

/**
 * Live playback surfaces a mid-stream drop only for a session-bound, non-catch-up
 * item whose content type is neither DASH, SmoothStreaming, HLS nor RTSP, and whose
 * panel may be checked or which is a Stalker item. Everything else retries.
 */
internal fun liveMidStreamDrop(
    item: MediaItem,
    sessionBound: Boolean,
    panelCheckAllowed: Boolean,
    isCatchup: Boolean,
    isStalker: Boolean = false,
): IptvMidStreamDrop {
    val localConfiguration = item.localConfiguration
    val isOtherContentType = localConfiguration?.let {
        // A missing local configuration counts as not OTHER, so such items always retry.
        Util.inferContentTypeForUriAndMimeType(it.uri, it.mimeType) == C.CONTENT_TYPE_OTHER
    } == true
    // All four conditions must hold; for example, a catch-up item always retries even when
    // session-bound.
    return if (
        sessionBound &&
        (panelCheckAllowed || isStalker) &&
        !isCatchup &&
        isOtherContentType
    ) {
        IptvMidStreamDrop.SURFACE
    } else {
        IptvMidStreamDrop.RETRY
    }
}

/**
 * Single-file VOD whose panel may be checked surfaces a drop that follows another
 * within [DEFAULT_IPTV_REPEAT_DROP_WINDOW_MS]. HLS and DASH keep retrying.
 */
internal fun vodMidStreamDrop(
    isHls: Boolean,
    isDash: Boolean,
    panelCheckAllowed: Boolean,
): IptvMidStreamDrop = if (!isHls && !isDash && panelCheckAllowed) {
    // Single-file VOD surfaces only repeated drops, so a lone drop still gets retried.
    IptvMidStreamDrop.SURFACE_REPEATED
} else {
    IptvMidStreamDrop.RETRY
}
