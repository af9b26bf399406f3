/*
 * Wraps ensureValidSession as a suspend block that ignores its CoroutineScope and returns that
 * call's result unchanged.
 */
package com.zenvaria.tv.data.repository

import io.github.jan.supabase.gotrue.user.UserSession
import kotlinx.coroutines.CoroutineScope

internal class AuthRepositoryCheckAuthStateClosure4x1(
    private val repository: AuthRepository
) : suspend (CoroutineScope) -> UserSession? {
    override suspend fun invoke(scope: CoroutineScope): UserSession? {
        return repository.ensureValidSession()
    }
}
