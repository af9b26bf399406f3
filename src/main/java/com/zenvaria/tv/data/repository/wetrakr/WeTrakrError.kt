/*
 * An exception holding a status, a reason and a retry delay in seconds, which defaults to 5.
 */
package com.zenvaria.tv.data.repository.wetrakr

class WeTrakrError(
    val status: Int,
    val reason: String,
    val retrySeconds: Long = 5,
) : Exception(
    when {
        /**
         * The first match wins, so a 429 overrides any reason, and a 401 whose reason is
         * access_denied gets the declined message.
         */
        status == 429 -> "WeTrakr is limiting requests. Please try again later."
        reason == "expired_token" -> "The WeTrakr code expired. Request a new code."
        reason == "access_denied" -> "WeTrakr connection was declined."
        status == 401 -> "Please reconnect WeTrakr on this device."
        else -> "WeTrakr could not complete this request. Please try again."
    },
)
