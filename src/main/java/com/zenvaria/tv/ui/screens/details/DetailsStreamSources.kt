package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.Addon
import com.zenvaria.tv.data.model.IptvVodSourceIds
import com.zenvaria.tv.data.model.StreamSource

/**
 * A stream that comes beside the add-ons' answer (a home server's file, a plugin scraper's find,
 * an IPTV provider's VOD file):
 * it stays in the list when a newer snapshot of the add-ons replaces their streams.
 */
internal fun isSupplementalStream(stream: StreamSource): Boolean =
    stream.addonId.startsWith("homeserver:") || stream.addonId.startsWith("plugin:") ||
        IptvVodSourceIds.isIptvVodAddonId(stream.addonId)

/** An installed, switched-on add-on that serves streams (its manifest names the resource). */
internal fun isVodStreamingAddon(addon: Addon): Boolean =
    addon.isInstalled && addon.isEnabled &&
        (addon.manifest?.resources?.any { it.name == "stream" } ?: true)

/** Whether any source could give streams: a streaming add-on, a home server or an IPTV VOD provider. */
internal fun hasAnyStreamProvider(installedVodAddonCount: Int, hasConnections: Boolean, hasIptvVodProviders: Boolean): Boolean =
    installedVodAddonCount > 0 || hasConnections || hasIptvVodProviders
