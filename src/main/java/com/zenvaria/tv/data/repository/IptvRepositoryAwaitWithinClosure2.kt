package com.zenvaria.tv.data.repository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

/**
 * Waits until [deferred] has finished, then reads its result through [IptvRepository.awaitSafely].
 */
internal class IptvRepositoryAwaitWithinClosure2(
    private val deferred: Deferred<Any?>,
    private val repository: IptvRepository
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        // Joining first means a failed or cancelled deferred does not throw here; awaitSafely then
        // reads an already completed result.
        deferred.join()
        return repository.awaitSafely(deferred)
    }
}
