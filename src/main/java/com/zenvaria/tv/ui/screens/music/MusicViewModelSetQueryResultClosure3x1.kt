/*
 * Adapts a repository's latinNames lookup to a suspend function from a name to names.
 */
package com.zenvaria.tv.ui.screens.music

import com.zenvaria.tv.music.MusicRepository

/** Reference to [MusicRepository.latinNames] on the given repository. */
internal class MusicViewModelSetQueryResultClosure3x1(private val receiver: Any) : suspend (String) -> List<String> {
    /**
     * The cast runs on each call, so a wrong receiver fails only when invoked.
     */
    override suspend fun invoke(name: String): List<String> = (receiver as MusicRepository).latinNames(name)
}
