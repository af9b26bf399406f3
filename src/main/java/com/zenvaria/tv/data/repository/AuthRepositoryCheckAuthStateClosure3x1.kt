/*
 * Imports the given access and refresh tokens into the Supabase auth client and returns the
 * resulting current session, or null.
 */
package com.zenvaria.tv.data.repository

import io.github.jan.supabase.gotrue.auth
import io.github.jan.supabase.gotrue.user.UserSession
import kotlinx.coroutines.CoroutineScope

internal class AuthRepositoryCheckAuthStateClosure3x1(
    private val repository: AuthRepository,
    private val accessToken: String?,
    private val refreshToken: String?
) : suspend (CoroutineScope) -> UserSession? {
    override suspend fun invoke(scope: CoroutineScope): UserSession? {
        // A null token is passed as an empty string instead of being skipped.
        repository.supabase.auth.importAuthToken(accessToken.orEmpty(), refreshToken.orEmpty(), false, true)
        return repository.supabase.auth.currentSessionOrNull()
    }
}
