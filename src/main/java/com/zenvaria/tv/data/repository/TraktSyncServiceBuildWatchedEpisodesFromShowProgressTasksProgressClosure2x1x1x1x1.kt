/*
 * Fetches one show's watch progress from the Trakt API using the show's Trakt ID, leaving specials
 * out.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.TraktShowProgress

internal class TraktSyncServiceBuildWatchedEpisodesFromShowProgressTasksProgressClosure2x1x1x1x1(
    private val service: TraktSyncService,
    private val showTraktId: Int
) : suspend (String) -> TraktShowProgress {
    /**
     * Takes the authorization string as input, so the caller controls which token is used.
     */
    override suspend fun invoke(authorization: String): TraktShowProgress = service.traktApi.getShowProgress(
        authorization = authorization,
        clientId = service.clientId,
        apiVersion = "2",
        id = showTraktId.toString(),
        specials = "false",
        countSpecials = "false"
    )
}
