/*
 * Identifies one sports scan by schedule key plus two counters, with the guide map travelling
 * along as input.
 */
package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.IptvNowNext

internal data class SportsScanRequest(
    val key: SportsScheduleKey,
    val guide: Map<String, IptvNowNext>,
    val refresh: Int,
    val retryOnOpen: Int
) {
    // The guide map is left out of equality and hashing.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SportsScanRequest) return false
        // Two requests with equal keys and counters match even when their guide maps differ.
        return key == other.key && refresh == other.refresh && retryOnOpen == other.retryOnOpen
    }

    /**
     * Uses the same three fields as equals; e.g. key hash 10, refresh 1, retryOnOpen 2 gives
     * (10*31+1)*31+2 = 9643.
     */
    override fun hashCode(): Int = (key.hashCode() * 31 + refresh) * 31 + retryOnOpen
}
