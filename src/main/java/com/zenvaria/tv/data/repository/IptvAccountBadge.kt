package com.zenvaria.tv.data.repository

/**
 * Subscription status of an IPTV account, for display.
 */
sealed class IptvAccountBadge {
    /**
     * Account with a known expiry at [expiresAtMs], [daysLeft] days away.
     */
    data class Ok(val daysLeft: Int, val expiresAtMs: Long) : IptvAccountBadge() {
            }

    /** Expired account; [expiredAtMs] is the expiry time when known. */
    data class Expired(val expiredAtMs: Long?) : IptvAccountBadge()

    /** No status could be determined. */
    data object Unavailable : IptvAccountBadge()

    /** Account without an expiry. */
    data object Unlimited : IptvAccountBadge()

    /** Account whose expiry at [expiresAtMs] is close; [daysLeft] days remain. */
    data class Warning(val daysLeft: Int, val expiresAtMs: Long) : IptvAccountBadge() {
            }
}
