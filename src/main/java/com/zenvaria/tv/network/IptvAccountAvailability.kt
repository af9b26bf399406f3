/*
 * Decides whether an IPTV stream may start from the active and maximum counts a provider panel
 * reports. Every check goes through usageOrNull, which turns any failure of the given lambda other
 * than cancellation into no answer. admissionOf then refuses only when both counts are present and
 * the limit is reached. admitReconnect repeats admit with pauses, and hasVerifiedSpareSlot applies
 * a stricter opposite test.
 */
package com.zenvaria.tv.network

import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

/**
 * Turns a provider panel's answer about an account into an admission. Only a complete answer
 * showing every slot taken refuses a stream; a failed or partial answer lets it start.
 */
object IptvAccountAvailability {
    /** Panel answers asked for after a dropped stream, at most. */
    private const val RECONNECT_CHECKS = 3

    /** Wait between those answers, giving the panel time to stop counting the dropped stream. */
    private const val RECONNECT_RECHECK_MS = 2_000L

    /** One panel answer: [IptvAdmission.Full] when it shows the account full, else Proceed. */
    suspend fun admit(check: suspend () -> IptvAccountUsage): IptvAdmission =
        admissionOf(usageOrNull(check))

    /**
     * Like [admit], for a reconnect after a drop: the panel may still count the dropped stream for
     * a moment, so a full answer is asked again, up to three answers two seconds apart, before the
     * account counts as full.
     */
    suspend fun admitReconnect(check: suspend () -> IptvAccountUsage): IptvAdmission {
        var admission: IptvAdmission = IptvAdmission.Proceed
        for (attempt in 0 until RECONNECT_CHECKS) {
            if (attempt > 0) delay(RECONNECT_RECHECK_MS)
            admission = admit(check)
            // Example: answers of full, full, then free return Proceed after about four seconds of
            // waiting, while three full answers return the last Full.
            if (admission == IptvAdmission.Proceed) return admission
        }
        return admission
    }

    /** True only when the panel answers with both counts and a slot is free. */
    suspend fun hasVerifiedSpareSlot(check: suspend () -> IptvAccountUsage): Boolean {
        val usage = usageOrNull(check) ?: return false
        val active = usage.active ?: return false
        val max = usage.max ?: return false
        // Unlike admissionOf, a max of zero or less gives false here. Example: 2 of 3 gives true
        // and 3 of 3 gives false.
        return max > 0 && active < max
    }

    private fun admissionOf(usage: IptvAccountUsage?): IptvAdmission {
        val active = usage?.active ?: return IptvAdmission.Proceed
        // Example: 3 active of 3 gives Full(3, 3), while 2 of 3, 5 of 0 and a missing count all
        // give Proceed.
        val max = usage.max ?: return IptvAdmission.Proceed
        // A max of zero or less means the panel sets no limit.
        return if (max > 0 && active >= max) IptvAdmission.Full(active, max) else IptvAdmission.Proceed
    }

    private suspend fun usageOrNull(check: suspend () -> IptvAccountUsage): IptvAccountUsage? =
        try {
            check()
        } catch (e: Exception) {
            // Rethrows cancellation so a cancelled caller stops instead of reading it as no answer
            // and proceeding.
            if (e is CancellationException) throw e
            null
        }
}
