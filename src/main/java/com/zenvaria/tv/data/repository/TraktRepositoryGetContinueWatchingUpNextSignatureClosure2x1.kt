package com.zenvaria.tv.data.repository

// Fetches the up-next signature for the given access token.
internal class TraktRepositoryGetContinueWatchingUpNextSignatureClosure2x1(
    private val repository: TraktRepository
) : suspend (String) -> String {
    /**
     * Uses the token it is passed, so the caller controls which token applies.
     */
    override suspend fun invoke(accessToken: String): String =
        repository.traktUpNextSignature(accessToken)
}
