/*
 * Exposes loadTeam as a two-argument suspend function value, casting the untyped receiver to
 * SportsMetadataRepository on each call.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.SportsTeamPage

internal class SportsMetadataRepositoryClosure2(private val receiver: Any?) : suspend (String, String?) -> SportsTeamPage? {
    override suspend fun invoke(name: String, sport: String?): SportsTeamPage? = (receiver as SportsMetadataRepository).loadTeam(name, sport)
}
