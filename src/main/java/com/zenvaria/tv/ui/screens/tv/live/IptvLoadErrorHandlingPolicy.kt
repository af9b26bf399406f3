package com.zenvaria.tv.ui.screens.tv.live

import androidx.media3.common.C
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import com.zenvaria.tv.network.iptvProviderCooldownMs
import com.zenvaria.tv.network.isIptvProviderRequestPaused
import com.zenvaria.tv.network.isIptvStreamSessionClosed
import java.util.concurrent.atomic.AtomicLong

/**
 * IPTV load error handling.
 *
 * No retry is made for a detected HLS playlist, a paused provider request, a closed
 * stream session, a mid-stream drop that [midStreamDrop] says to surface, or a
 * response code that puts the provider on cooldown. Everything else falls back to
 * the default policy.
 */
@UnstableApi
class IptvLoadErrorHandlingPolicy(
    private val midStreamDrop: IptvMidStreamDrop = IptvMidStreamDrop.RETRY,
    private val clock: () -> Long = System::currentTimeMillis,
) : DefaultLoadErrorHandlingPolicy(
    /* minimumLoadableRetryCount = */ 2,
) {
    /**
     * Time of the last mid-stream drop in SURFACE_REPEATED mode; atomic because loader threads may
     * report errors concurrently.
     */
    private val lastDropAtMs = AtomicLong(NO_DROP_YET)

    private fun surfacesDrop(): Boolean = when (midStreamDrop) {
        IptvMidStreamDrop.RETRY -> false
        IptvMidStreamDrop.SURFACE -> true
        IptvMidStreamDrop.SURFACE_REPEATED -> {
            val now = clock()
            // Every drop records its time, so only a second drop within the window surfaces: drops
            // at 0 ms and 60 000 ms surface the second, while drops at 0 and 60 001 ms retry both.
            val previous = lastDropAtMs.getAndSet(now)
            previous != NO_DROP_YET && now - previous <= DEFAULT_IPTV_REPEAT_DROP_WINDOW_MS
        }
    }

    override fun getRetryDelayMsFor(errorInfo: LoadErrorHandlingPolicy.LoadErrorInfo): Long {
        // A detected playlist is not retried, so the caller can switch to HLS playback instead.
        if (errorInfo.exception.iptvHlsFormatDetected() != null) {
            return C.TIME_UNSET
        }
        if (isIptvProviderRequestPaused(errorInfo.exception) ||
            isIptvStreamSessionClosed(errorInfo.exception)
        ) {
            return C.TIME_UNSET
        }
        // After a partial load, surface the drop instead of retrying when the drop mode says so.
        if (errorInfo.loadEventInfo.bytesLoaded > 0L && surfacesDrop()) {
            return C.TIME_UNSET
        }
        // The response code is found up to 16 causes deep; with none found, 0 is passed. Any
        // positive cooldown for that code stops retries, since a retry would be blocked anyway.
        val providerCooldownWillBlock = iptvProviderCooldownMs(
            generateSequence<Throwable>(errorInfo.exception) { it.cause }
                .take(16)
                .filterIsInstance<HttpDataSource.InvalidResponseCodeException>()
                .firstOrNull()
                ?.responseCode
                ?: 0,
            null,
            0L,
        ) > 0L
        if (providerCooldownWillBlock) {
            return C.TIME_UNSET
        }
        // Everything else uses the default policy with a minimum of 2 loadable retries.
        return super.getRetryDelayMsFor(errorInfo)
    }

    private companion object {
        const val NO_DROP_YET = Long.MIN_VALUE
    }
}
