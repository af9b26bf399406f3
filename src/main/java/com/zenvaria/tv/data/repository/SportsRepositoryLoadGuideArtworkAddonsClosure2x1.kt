/*
 * Adapts the repository's addon guide artwork loading to a suspend function of a coroutine scope,
 * returning its result without using the scope.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.SportsEventArtwork
import kotlinx.coroutines.CoroutineScope

internal class SportsRepositoryLoadGuideArtworkAddonsClosure2x1(
    private val repository: SportsRepository
) : suspend (CoroutineScope) -> List<SportsEventArtwork> {

    override suspend fun invoke(scope: CoroutineScope): List<SportsEventArtwork> = repository.loadAddonGuideArtwork()
}
