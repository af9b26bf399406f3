/*
 * Reloads any stored auth session into the Supabase client, then returns the current session, or
 * null if there is none.
 */
package com.zenvaria.tv.data.repository

import io.github.jan.supabase.gotrue.auth
import io.github.jan.supabase.gotrue.user.UserSession
import kotlinx.coroutines.CoroutineScope

internal class AuthRepositoryCheckAuthStateClosure2x1(
    private val repository: AuthRepository
) : suspend (CoroutineScope) -> UserSession? {
    override suspend fun invoke(scope: CoroutineScope): UserSession? {
        repository.supabase.auth.loadFromStorage(true)
        return repository.supabase.auth.currentSessionOrNull()
    }
}
