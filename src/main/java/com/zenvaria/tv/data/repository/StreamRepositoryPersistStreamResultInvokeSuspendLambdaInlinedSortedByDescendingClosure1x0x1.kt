/*
 * Orders stream-result entries newest first: the arguments to compareValues are swapped, so an
 * entry created at 200 ms sorts before one created at 100 ms.
 */
package com.zenvaria.tv.data.repository

import java.util.Comparator

class StreamRepositoryPersistStreamResultInvokeSuspendLambdaInlinedSortedByDescendingClosure1x0x1 :
    Comparator<Map.Entry<String, StreamRepository.PersistedStreamResultPayload>> {
    override fun compare(
        left: Map.Entry<String, StreamRepository.PersistedStreamResultPayload>,
        right: Map.Entry<String, StreamRepository.PersistedStreamResultPayload>
    ): Int = compareValues(right.value.createdAtMs, left.value.createdAtMs)
}
