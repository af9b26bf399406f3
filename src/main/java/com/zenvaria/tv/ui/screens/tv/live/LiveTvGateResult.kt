package com.zenvaria.tv.ui.screens.tv.live

/** Live TV gate outcome: ready, or busy with the active and maximum counts. */
sealed class LiveTvGateResult {
    data object Ready : LiveTvGateResult()
    /**
     * active and max are the counts reported when the gate refuses to open.
     */
    data class Busy(val active: Int, val max: Int) : LiveTvGateResult()
}
