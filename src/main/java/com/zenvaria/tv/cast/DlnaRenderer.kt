package com.zenvaria.tv.cast

/**
 * Classifies the SetAVTransportURI + Play load-time exchange.
 *
 * A rejected URI takes precedence over a rejected Play; only when both were
 * accepted is the load considered fine.
 */
fun classifyLoad(uriAccepted: Boolean, playAccepted: Boolean): DlnaLoadOutcome =
    when {
        // Checked first, so a rejected URI wins even when Play was also rejected.
        !uriAccepted -> DlnaLoadOutcome.UriRejected
        // The URI was accepted here, so the media may still start; callers keep polling for
        // PLAYING.
        !playAccepted -> DlnaLoadOutcome.PlayRejected
        else -> DlnaLoadOutcome.Ok
    }
