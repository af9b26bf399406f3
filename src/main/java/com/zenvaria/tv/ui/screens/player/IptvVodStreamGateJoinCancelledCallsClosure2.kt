/*
 * A suspend function object that waits for the captured job to finish and ignores the scope
 * argument.
 */
package com.zenvaria.tv.ui.screens.player

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class IptvVodStreamGateJoinCancelledCallsClosure2(
    private val cancelling: Job,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        cancelling.join()
    }
}
