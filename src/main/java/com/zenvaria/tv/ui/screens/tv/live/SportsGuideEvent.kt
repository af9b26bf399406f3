/*
 * Models a sports event in the live guide by combining a guide programme, the channels carrying
 * it, an optional fixture status and addon sources. isOnAir weighs fixture status first, then
 * addon liveness, then the per-channel schedules. availableChannels, hasChannels and
 * isScheduledNow all build on that verdict.
 */
package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.data.model.IptvProgram
import com.zenvaria.tv.data.model.SportsAddonEvent
import com.zenvaria.tv.data.model.SportsEventArtwork
import com.zenvaria.tv.data.model.SportsFixture
import com.zenvaria.tv.data.model.sportsEventIdentity

data class SportsGuideEvent(
    val id: String,
    val title: String,
    val sport: GuideSport,
    val programme: IptvProgram,
    val channels: List<IptvChannel>,
    val artwork: String? = null,
    val schedules: Map<String, IptvProgram> = channels.associate { channel -> channel.id to programme },
    val competition: String? = null,
    val teamArtwork: SportsEventArtwork? = null,
    val artworkSource: String? = null,
    val fixture: SportsFixture? = null,
    val possibleChannels: List<IptvChannel> = emptyList(),
    val prominence: Int = 0,
    val channelOnly: Boolean = false,
    val addonSources: List<SportsAddonEvent> = emptyList()
) {
    val identity = title.sportsEventIdentity()

    val hasEventArtwork: Boolean
        get() = !artwork.isNullOrBlank() || (teamArtwork?.homeBadge != null && teamArtwork.awayBadge != null)

    // A channel missing from schedules falls back to programme.
    fun availableChannels(now: Long): List<IptvChannel> =
        channels.filter { channel -> (schedules[channel.id] ?: programme).isLive(now) }

    // While on air, only channels live now count; otherwise any listed channel does. Possible
    // channels or addon sources count on their own.
    fun hasChannels(now: Long): Boolean =
        (if (isOnAir(now)) availableChannels(now) else channels).isNotEmpty() ||
            possibleChannels.isNotEmpty() ||
            addonSources.isNotEmpty()

    /** A live fixture status only counts when it was observed recently. */
    fun isConfirmedLive(now: Long): Boolean =
        fixture?.let {
            // An observedAt later than now fails the now >= check, so it never counts as live.
            it.status == "live" &&
                now >= it.observedAt && now - it.observedAt < LIVE_STALE_MS
        } == true

    fun isOnAir(now: Long): Boolean {
        val liveFixture = fixture?.status
        // A finished or postponed fixture overrides any live addon or schedule.
        if (liveFixture == "finished" ||
            liveFixture == "postponed"
        ) return false

        if (isConfirmedLive(now)) return true
        if (addonSources.any { source -> source.isLive(now) }) return true

        // Otherwise fall back to the guide schedule.
        return if (schedules.isEmpty()) {
            programme.isLive(now)
        } else {
            schedules.values.any { programme -> programme.isLive(now) }
        }
    }

    fun isScheduledNow(now: Long): Boolean {
        // With no fixture, status is null, so this returns false.
        if (fixture?.status != "scheduled" || isOnAir(now)) {
            return false
        }
        val elapsed = now - programme.startUtcMillis
        // Within four hours after the scheduled start.
        return elapsed in 0L until 14_400_000L
    }

    private companion object {
        // A "live" fixture verdict is trusted only while it is fresh.
        const val LIVE_STALE_MS = 15 * 60_000L
    }
}
