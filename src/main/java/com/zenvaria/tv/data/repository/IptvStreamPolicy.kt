package com.zenvaria.tv.data.repository

import com.zenvaria.tv.network.IptvProviderAccount

/**
 * How a channel's streams count against its provider: the [account] whose connections are
 * shared, how many may be open at once ([effectiveLimit]) and whether the provider's panel may be
 * asked for the account's live connection count ([panelCheckAllowed]).
 */
data class IptvStreamPolicy(
    val account: IptvProviderAccount,
    val effectiveLimit: Int,
    val panelCheckAllowed: Boolean,
)
