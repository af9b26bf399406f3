/*
 * Decides whether a home-screen IPTV preview may play and holds at most one open stream session
 * for it. Each call to admit first takes the held session and stops the player. It then reads the
 * channel policy and opens a spare session only when the account is under its limit and, when
 * required, the provider panel confirms a free slot. Panel refusals are remembered per account so
 * that account is not checked again for DEFAULT_IPTV_PREVIEW_REFUSAL_MS. close and leave drop
 * whatever session is held.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.media3.common.Player
import com.zenvaria.tv.data.repository.ResolvedIptvChannelPolicy
import com.zenvaria.tv.network.IptvAccountAvailability
import com.zenvaria.tv.network.IptvAccountUsage
import com.zenvaria.tv.network.IptvPlaybackConnections
import com.zenvaria.tv.network.IptvProviderAccount
import com.zenvaria.tv.network.IptvStreamSession
import com.zenvaria.tv.network.IptvStreamSessionTable
import java.util.concurrent.CancellationException
import kotlinx.coroutines.withTimeoutOrNull

class HomeIptvPreviewSessions(
    private val sessions: IptvStreamSessionTable = IptvPlaybackConnections.sessions,
    private val clock: () -> Long = System::currentTimeMillis,
    private val checkAccount: suspend (IptvProviderAccount) -> IptvAccountUsage,
) {
    private var session: IptvStreamSession? = null
    /**
     * Stores the time of the last panel refusal for each account; entries are overwritten but
     * never removed.
     */
    private val refusedAt = HashMap<IptvProviderAccount, Long>()

    private suspend fun panelAllows(account: IptvProviderAccount): Boolean {
        val last = refusedAt[account]
        // Refusals are cached for a window: with a refusal at 10_000 and the clock at 50_000,
        // 40_000 < 60_000, so this returns false without calling checkAccount.
        if (last != null && clock() - last < DEFAULT_IPTV_PREVIEW_REFUSAL_MS) return false
        if (IptvAccountAvailability.hasVerifiedSpareSlot { checkAccount(account) }) return true
        refusedAt[account] = clock()
        return false
    }

    private fun release(player: Player?, previous: IptvStreamSession?) {
        player?.run { stop(); clearMediaItems() }
        previous?.close()
    }

    suspend fun admit(
        player: Player?,
        readPolicy: suspend () -> ResolvedIptvChannelPolicy?,
    ): HomeIptvPreviewAdmission? {
        // Takes the held session and clears the field, so every early return below leaves no
        // session recorded.
        val previous = session.also { session = null }
        val preferences = try {
            readPolicy()
        } catch (error: Exception) {
            release(player, previous)
            // The player and previous session are released before cancellation is rethrown, so the
            // cancellation still propagates.
            if (error is CancellationException) throw error
            return null
        }
        if (preferences?.allowsHomePreview != true) {
            release(player, previous)
            return null
        }
        // A null limit means no slot is needed, so the admission carries no session.
        val policy = preferences.limit ?: run {
            previous?.let { release(player, it) }
            return HomeIptvPreviewAdmission(null)
        }

        player?.run { stop(); clearMediaItems() }
        // Give the previous stream up to a second to finish closing before opening a new one.
        previous?.close()?.let { withTimeoutOrNull(1_000L) { it.join() } }

        // The open count is taken after the previous session was closed, so that session does not
        // use up the slot the new one needs.
        if (sessions.openCount(policy.account) >= policy.effectiveLimit) return null
        if (policy.panelCheckAllowed && !panelAllows(policy.account)) return null
        val opened = sessions.tryOpenSpare(policy.account, policy.effectiveLimit) ?: return null
        session = opened
        return HomeIptvPreviewAdmission(opened)
    }

    fun close() {
        session?.close()
        session = null
    }

    fun leave(player: Player?, stopOnLeave: Boolean): Boolean {
        // This is true when stopOnLeave is set, even if no session was held.
        val hadSession = stopOnLeave || session != null
        player?.leaveHomeHeroPreview(hadSession)
        close()
        return hadSession
    }
}
