package com.zenvaria.tv.ui.screens.player

/** Reference to [PlayerViewModel.reportIptvAccountBusy] bound to the given receiver. */
internal class PlayerScreenPlayerScreenContentExoPlayerOnPlayerErrorClosure1x2x3x2(
    private val receiver: Any
) : () -> Unit {
    /**
     * The cast fails with ClassCastException unless the receiver is a PlayerViewModel.
     */
    override fun invoke(): Unit {
        (receiver as PlayerViewModel).reportIptvAccountBusy()
    }
}
