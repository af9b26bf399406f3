/*
 * Turns each reported batch of video messages into stream sources and sorts them for langCode. It
 * then publishes the sorted list on found, replacing the earlier value.
 */
package com.zenvaria.tv.data.telegram

import com.zenvaria.tv.data.model.StreamSource
import kotlinx.coroutines.flow.MutableStateFlow

internal class TelegramSourceResolverResolveInternalOutcomeClosure4(
    private val found: MutableStateFlow<List<StreamSource>>,
    private val resolver: TelegramSourceResolver,
    private val langCode: String,
    private val sources: HashMap<Pair<String, Long>, StreamSource>
) : suspend (List<TelegramVideoMessage>) -> Unit {

    override suspend fun invoke(messages: List<TelegramVideoMessage>) {
        // Reuses already converted sources, keyed by file name and size.
        val fresh = messages.map { message ->
            val key = Pair(message.fileName, message.fileSize)
            // toStreamSource runs only for a file name and size pair not seen before, so two
            // messages with the same pair yield the same source object.
            sources.getOrPut(key) { resolver.toStreamSource(message) }
        }
        found.value = resolver.sortSources(fresh, langCode)
    }
}
