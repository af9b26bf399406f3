/*
 * Builds, parses and migrates portal-scoped channel ids, and decides from a channel's raw command
 * whether its stream can play directly. Legacy ids are rewritten before parsing, so both id forms
 * yield a portal.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.IptvChannel

/**
 * Channel ids and playback commands of Stalker portals. A portal channel id is
 * `stalker-<portalId>:<channelId>`; ids written before portals were scoped read
 * `stalker:<portalId>:<channelId>`.
 */
object StalkerPortalSupport {
    private const val PREFIX = "stalker-"
    private const val LEGACY_PREFIX = "stalker:"

    /** The scoped id of [originalId] on [portalId]. */
    fun channelId(portalId: String, originalId: String): String = "$PREFIX$portalId:$originalId"

    /** The portal of a portal channel id, or null for a playlist channel. */
    fun portalIdFromChannelId(channelId: String): String? {
        val id = migrateLegacyChannelId(channelId)
        // PREFIX carries no colon, so the colon checked here is the separator between the portal
        // and the channel id.
        if (!id.startsWith(PREFIX) || !id.contains(':')) return null
        // The portal is the text between the prefix and the first colon. stalker-p1:42 gives p1,
        // while stalker-:42 gives a blank portal and so null.
        return id.substring(PREFIX.length, id.indexOf(':')).takeIf { it.isNotBlank() }
    }

    /** Rewrites a legacy `stalker:<portal>:<id>` id into the scoped form; other ids stay. */
    fun migrateLegacyChannelId(channelId: String): String {
        // Ids that aren't legacy still come back trimmed, not exactly as given.
        val trimmed = channelId.trim()
        if (!trimmed.startsWith(LEGACY_PREFIX)) return trimmed
        val rest = trimmed.removePrefix(LEGACY_PREFIX)
        // The split is at the first colon, so stalker:p1:a:b keeps a:b as the channel id. With no
        // colon both parts are empty and the id stays unchanged.
        val portal = rest.substringBefore(':', "")
        val original = rest.substringAfter(':', "")
        return if (portal.isBlank() || original.isBlank()) trimmed else channelId(portal, original)
    }

    /** The address of a portal `cmd` ("ffmpeg http://..." or "auto http://..."). */
    fun sanitizePlaybackCommand(cmd: String): String =
        cmd.trim().substringAfterLast(' ').trim()

    /** True for an http(s), rtmp or rtsp address with a host, that a player can open as is. */
    fun isRoutableStreamAddress(address: String): Boolean {
        val scheme = address.substringBefore("://", "").lowercase()
        if (scheme !in setOf("http", "https", "rtmp", "rtsp")) return false
        val host = address.substringAfter("://").substringBefore('/').substringBefore(':')
        return host.isNotBlank() && !host.equals("localhost", ignoreCase = true)
    }

    /**
     * True when [raw] needs no `create_link` call: a playlist channel, or a portal command that
     * already names a routable address (`forceResolve` asks for the call anyway).
     */
    fun canPlayDirectLiveStream(channel: IptvChannel, raw: String, forceResolve: Boolean): Boolean {
        // A playlist channel plays any nonblank raw value, and only portal channels go through the
        // checks below.
        if (portalIdFromChannelId(channel.id) == null) return raw.isNotBlank()
        if (forceResolve) return false
        val cmd = sanitizePlaybackCommand(raw)
        // Besides being routable, the command must not contain localhost anywhere or an empty
        // stream= parameter.
        return isRoutableStreamAddress(cmd) && !cmd.contains("localhost") && !cmd.contains("stream=&")
    }
}
