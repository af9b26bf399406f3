package com.zenvaria.tv.data.repository

/**
 * How many streams at a time a new source's account may hold, as chosen when the source is
 * added: what the provider's account info reports, no limit, or a fixed count.
 */
sealed class IptvConnectionLimit {
    /** The limit the provider's panel reports for the account. */
    data object Auto : IptvConnectionLimit()

    /** No limit: every stream is opened as asked. */
    data object NoLimit : IptvConnectionLimit()

    /** At most [count] streams at a time. */
    data class AtATime(val count: Int) : IptvConnectionLimit()
}
