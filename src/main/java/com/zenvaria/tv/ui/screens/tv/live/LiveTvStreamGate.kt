/*
 * Limits live TV playback to an IPTV account's stream allowance by sitting between the player and
 * a shared session table. tune reads the channel's policy, makes room in the table and may ask the
 * panel through admit; openSession then claims a slot. reconnect and reopen free the current slot
 * before playback restarts. tune and reopen reset the shared state in a fixed order: stop the
 * player, detach and close the session, then make room. pendingJob holds at most one background
 * open, so a newer call cancels the older one.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.media3.common.Player
import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.data.repository.IptvStreamPolicy
import com.zenvaria.tv.network.IptvAccountAvailability
import com.zenvaria.tv.network.IptvAccountUsage
import com.zenvaria.tv.network.IptvAdmission
import com.zenvaria.tv.network.IptvProviderAccount
import com.zenvaria.tv.network.IptvStreamSession
import com.zenvaria.tv.network.IptvStreamSessionTable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

/**
 * Keeps live TV playback within an IPTV account's connection limit: tracks the open stream
 * session, frees room before tuning or reconnecting, and asks the provider panel whether the
 * account still has a free slot when that check is allowed.
 */
class LiveTvStreamGate(
    private val player: Player,
    private val sessions: IptvStreamSessionTable,
    private val policyFor: suspend (IptvChannel) -> IptvStreamPolicy?,
    private val checkAccount: suspend (IptvProviderAccount) -> IptvAccountUsage,
    private val onAllowanceUnknown: (IptvChannel) -> Unit = {},
    private val hasActiveNetwork: () -> Boolean = { true },
) {
    // Null means the channel has no limit, and isLimited, reconnect and retainedSourceUsable all
    // treat it as unrestricted.
    private var policy: IptvStreamPolicy? = null
    private var session: IptvStreamSession? = null
    private var pendingJob: Job? = null
    // Set by skipNextCheck and consumed by the next tune that gets a policy, even when that tune
    // would not have reached the panel.
    private var skipCheckOnce = false
    // Account last reported full. A later tune on the same account counts as a retry. It is
    // cleared when admit proceeds, or when that retry returns without asking the panel.
    private var busyAccount: IptvProviderAccount? = null

    suspend fun tune(channel: IptvChannel?): LiveTvGateResult? {
        cancelPending()
        player.stop()
        player.clearMediaItems()
        // The field is cleared before the old session closes, and the old session is still passed
        // to makeRoom as retain.
        val oldSession = session
        session = null
        oldSession?.close()
        policy = null
        // A null channel or a failed policy lookup both leave policy null, so the next line
        // returns Ready with no limit.
        val next = channel?.let { current -> readPolicy(current) }
        policy = next

        if (next == null) return LiveTvGateResult.Ready
        sessions.makeRoom(
            account = next.account,
            limit = next.effectiveLimit,
            retain = oldSession
        )
        if (!next.panelCheckAllowed && channel != null) onAllowanceUnknown(channel)

        // Read and reset together, so one skipNextCheck request covers exactly one tune.
        val skip = skipCheckOnce
        skipCheckOnce = false
        val retryingSameBusyAccount = busyAccount == next.account
        // The panel is only asked when retrying a busy account or on a cold start.
        val warmApp = retryingSameBusyAccount || sessions.isColdStart(next.account)
        // Example: account A came back Full and the user tunes A again, with the check allowed and
        // no skip. retryingSameBusyAccount is true, so admit runs. If the check were not allowed,
        // busyAccount would be cleared and Ready returned.
        if (!next.panelCheckAllowed || skip || !warmApp) {
            if (retryingSameBusyAccount) busyAccount = null
            return LiveTvGateResult.Ready
        }
        return admit(next.account)
    }

    fun openSession(): IptvStreamSession? {
        val current = policy ?: return null
        // Closes any earlier session first, so repeated calls under one policy keep this gate
        // holding a single slot.
        session?.close()
        return sessions.open(current.account, current.effectiveLimit)
            .also { session = it }
    }

    val isLimited: Boolean get() = policy != null

    suspend fun reconnect(drop: LiveDrop): LiveTvGateResult? {
        // With no policy there is no slot to free.
        val current = policy ?: return LiveTvGateResult.Ready
        release(current)
        return when (drop) {
            LiveDrop.NetworkLost -> {
                awaitLiveNetwork(hasActiveNetwork)
                LiveTvGateResult.Ready
            }
            // Only an Ambiguous drop can reach the panel, and it uses the reconnect form of
            // admission.
            LiveDrop.Ambiguous -> if (!current.panelCheckAllowed) LiveTvGateResult.Ready
                else admit(current.account, reconnect = true)
            LiveDrop.Other -> LiveTvGateResult.Ready
        }
    }

    fun reopen(
        scope: CoroutineScope,
        stillCurrent: () -> Boolean,
        open: suspend () -> Unit,
        openNow: () -> Unit,
    ) {
        val current = policy
        // Unlimited channels open at once, with no wait for room.
        if (current == null) {
            openNow()
            return
        }
        cancelPending()
        player.stop()
        val oldSession = session
        session = null
        oldSession?.close()
        pendingJob = scope.launch {
            sessions.makeRoom(current.account, current.effectiveLimit, retain = oldSession)
            // stillCurrent guards against the channel changing while makeRoom was suspended.
            if (stillCurrent()) open()
        }
    }

    fun skipNextCheck() {
        skipCheckOnce = true
    }

    fun track(job: Job) {
        // Jobs are tracked only for limited channels, so cancelPending never cancels work started
        // for unlimited ones.
        if (policy != null) {
            cancelPending()
            pendingJob = job
        }
    }

    fun cancelPending() {
        pendingJob?.cancel()
        pendingJob = null
    }

    val panelCheckAllowed: Boolean get() = policy?.panelCheckAllowed ?: false

    // True for unlimited channels, or whenever a limited channel still holds a session.
    val retainedSourceUsable: Boolean get() = policy == null || session != null

    // policy is kept, so a later openSession can claim a slot for the same account again.
    fun close() {
        cancelPending()
        session?.close()
        session = null
    }

    /**
     * Asks the account's panel for its current usage and reports whether a stream may start;
     * a full account is remembered as busy until it is admitted again.
     */
    private suspend fun admit(
        account: IptvProviderAccount,
        reconnect: Boolean = false,
    ): LiveTvGateResult? {
        val admission = if (reconnect) {
            IptvAccountAvailability.admitReconnect { checkAccount(account) }
        } else {
            IptvAccountAvailability.admit { checkAccount(account) }
        }
        return when (admission) {
            IptvAdmission.Proceed -> {
                if (busyAccount == account) busyAccount = null
                LiveTvGateResult.Ready
            }
            is IptvAdmission.Full -> {
                busyAccount = account
                LiveTvGateResult.Busy(active = admission.active, max = admission.max)
            }
        }
    }

    private suspend fun readPolicy(channel: IptvChannel): IptvStreamPolicy? =
        try {
            policyFor(channel)
        } catch (error: Exception) {
            // Rethrowing cancellation lets the caller's coroutine stop. Any other failure counts
            // as no policy.
            if (error is CancellationException) throw error
            null
        }

    // Unlike tune, this does not close the old session itself or clear the player's media items.
    // The old session is only handed to makeRoom as retain.
    private suspend fun release(current: IptvStreamPolicy) {
        player.stop()
        val old = session
        session = null
        sessions.makeRoom(current.account, current.effectiveLimit, retain = old)
    }
}
