package com.zenvaria.tv.data.repository

/**
 * Thrown when a Trakt call has no usable token; [reconnectRequired] tells whether Trakt rejected
 * the account, so only signing in again helps.
 */
class TraktAuthUnavailable(
    val reconnectRequired: Boolean
) : Exception(if (reconnectRequired) "Trakt needs to be reconnected" else "Trakt is not connected")
