package com.zenvaria.tv.network

/** Whether a stream may start on an account, as [IptvAccountAvailability] decides it. */
sealed class IptvAdmission {
    /** Start the stream: the account has a free slot, or its usage is unknown. */
    data object Proceed : IptvAdmission()

    /** The panel reports the account full: [active] streams of [max]. */
    data class Full(val active: Int, val max: Int) : IptvAdmission()
}
