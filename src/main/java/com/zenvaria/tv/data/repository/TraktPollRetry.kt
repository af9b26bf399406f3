/*
 * Decides whether a failed Trakt token poll is worth repeating, and how long to wait before the
 * next poll, honouring Retry-After when it asks for longer than the current interval.
 */
package com.zenvaria.tv.data.repository

import java.io.IOException
import retrofit2.HttpException

/**
 * True for a failed Trakt token poll that may pass on a later try: no answer reached the app
 * (a network failure) or Trakt's servers failed (5xx). Any other failure ends the sign-in.
 */
fun isTransientTraktPollFailure(error: Throwable): Boolean =
    error is IOException || (error is HttpException && error.code() >= 500)

/**
 * The wait before the next token poll: [currentIntervalMs], or Trakt's Retry-After (whole seconds)
 * when that asks for longer; a missing or unreadable header keeps the interval.
 */
fun traktRetryDelayMs(retryAfterHeader: String?, currentIntervalMs: Long): Long {
    // Only a positive whole number of seconds counts: "30" gives 30000 ms, while "0", "-5", "1.5"
    // or a date form read as null.
    val retryAfterMs = retryAfterHeader?.trim()?.toLongOrNull()?.takeIf { it > 0L }?.times(1000L)
    // The longer wait wins: an interval of 5000 with "10" gives 10000, and with "2" it stays 5000.
    return maxOf(currentIntervalMs, retryAfterMs ?: 0L)
}
