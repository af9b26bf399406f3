/*
 * Exposes loadBadges as a suspend function value, casting the untyped receiver to
 * SportsMetadataRepository on each call.
 */
package com.zenvaria.tv.data.repository

internal class SportsMetadataRepositoryClosure(private val receiver: Any?) : suspend (List<Pair<String, String?>>) -> Map<String, String>? {
    override suspend fun invoke(teams: List<Pair<String, String?>>): Map<String, String>? = (receiver as SportsMetadataRepository).loadBadges(teams)
}
