/*
 * Checks that HomeIptvPreviewSessions lets home's live preview hold at most one spare slot in an
 * IptvStreamSessionTable, and that it gives that slot back whenever a preview is refused. admit
 * returns null when it refuses. A non-null result carries the held session, and that session is
 * null when the channel is unmetered. The first test uses a panel lambda that throws, so it passes
 * only if the panel is never consulted. The second test drives an injected clock and a counting
 * usage lambda to show that a panel's "full" answer is remembered for
 * DEFAULT_IPTV_PREVIEW_REFUSAL_MS.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.repository.IptvStreamPolicy
import com.zenvaria.tv.data.repository.ResolvedIptvChannelPolicy
import com.zenvaria.tv.network.IptvAccountUsage
import com.zenvaria.tv.network.IptvProviderAccount
import com.zenvaria.tv.network.IptvStreamSessionTable
import android.app.Application
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Home's IPTV preview: one spare connection at most, within the provider's limit. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HomeIptvPreviewSessionsTest {

    /**
     * Both tests share this account, and the table's openCount(account) tallies the slots held
     * under it.
     */
    private val account = IptvProviderAccount(IptvProviderAccount.Kind.XTREAM, "panel|user")

    @Test
    fun aPreviewTakesASpareSlotWhileOneIsFreeAndHandsItBack() = runBlocking<Unit> {
        val table = IptvStreamSessionTable()
        // The panel lambda throws, so every admit here must settle on the local table alone;
        // panelCheckAllowed = false in the policy below allows that.
        val previews = HomeIptvPreviewSessions(table) { error("the panel is not asked") }
        val limited = ResolvedIptvChannelPolicy(true, IptvStreamPolicy(account, effectiveLimit = 1, panelCheckAllowed = false))
        assertNotNull(previews.admit(null) { limited }?.session)
        // The next preview gives the first one's slot back before it counts.
        assertNotNull(previews.admit(null) { limited }?.session)
        // Two admissions leave a single open session, because the second admission closed the
        // first one's session before it counted.
        assertEquals(1, table.openCount(account))
        // A channel home may not preview, or a policy that can't be read, lets none in and frees the slot.
        assertNull(previews.admit(null) { limited.copy(allowsHomePreview = false) })
        // The refusal also closed the slot the previous preview held, so the count falls from 1 to
        // 0.
        assertEquals(0, table.openCount(account))
        // A policy lambda that throws gives a null admission, and the exception never reaches the
        // caller.
        assertNull(previews.admit(null) { error("no policy") })
        // A player holding the only slot leaves none; an unmetered channel needs none.
        val player = table.open(account, 1)
        assertNull(previews.admit(null) { limited })
        // A policy with no IptvStreamPolicy is admitted, so !! holds, but it opens no session.
        assertNull(previews.admit(null) { ResolvedIptvChannelPolicy(true, null) }!!.session)
        player.close()
    }

    @Test
    fun aPanelThatReportsTheAccountFullIsNotAskedAgainForAMinute() = runBlocking<Unit> {
        // The clock starts at an arbitrary value; only the differences from it matter.
        var now = 1_000_000L
        var asked = 0
        // With active equal to max, the panel reports the account as full.
        var usage = IptvAccountUsage(active = 2, max = 2)
        val previews = HomeIptvPreviewSessions(IptvStreamSessionTable(), clock = { now }) { asked++; usage }
        val checked = ResolvedIptvChannelPolicy(true, IptvStreamPolicy(account, effectiveLimit = 2, panelCheckAllowed = true))
        // This call asks the panel once (asked = 1) and is refused.
        assertNull(previews.admit(null) { checked })
        usage = IptvAccountUsage(active = 1, max = 2)
        // The panel now has room, but one millisecond before the refusal window ends it is not
        // asked again, so asked stays at 1 and admit still returns null.
        now += DEFAULT_IPTV_PREVIEW_REFUSAL_MS - 1
        assertNull(previews.admit(null) { checked })
        assertEquals(1, asked)
        // At exactly DEFAULT_IPTV_PREVIEW_REFUSAL_MS after the refusal, the window has passed and
        // the panel is asked again.
        now += 1
        assertNotNull(previews.admit(null) { checked }?.session)
        assertEquals(2, asked)
        // Closing releases the session that the last admission holds.
        previews.close()
    }
}
