package com.zenvaria.tv.cast

/** What the load-time exchange with the renderer produced. */
sealed class DlnaLoadOutcome {
    /** Accepted — caller should start position polling. */
    data object Ok : DlnaLoadOutcome()

    /** Renderer rejected the media URI itself. */
    data object UriRejected : DlnaLoadOutcome()

    /** URI accepted but Play was rejected: the media may still start
     *  shortly — poll for PLAYING. */
    data object PlayRejected : DlnaLoadOutcome()
}
