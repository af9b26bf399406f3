/*
 * Sealed states of the cloud sign-in; only Authenticated carries the user id and optional e-mail,
 * and only Error carries a message.
 */
package com.zenvaria.tv.data.repository

/**
 * Where the cloud account sign-in stands. Loading lasts until the stored session has been
 * checked once.
 */
sealed class AuthState {
    object Loading : AuthState()

    object NotAuthenticated : AuthState()

    data class Authenticated(
        val userId: String,
        val email: String? = null
    ) : AuthState()

    data class Error(val message: String) : AuthState()
}
