/*
 * Adapts sports metadata loading to a suspend function of a coroutine scope, returning whatever
 * sportsMetadataRepository.load() gives without using the scope.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.SportsEventArtwork
import kotlinx.coroutines.CoroutineScope

internal class SportsRepositoryLoadGuideArtworkMetadataClosure2x1(
    private val repository: SportsRepository
) : suspend (CoroutineScope) -> List<SportsEventArtwork> {

    override suspend fun invoke(scope: CoroutineScope): List<SportsEventArtwork> {
        return repository.sportsMetadataRepository.load()
    }
}
