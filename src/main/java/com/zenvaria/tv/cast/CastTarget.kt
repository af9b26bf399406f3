package com.zenvaria.tv.cast

import androidx.mediarouter.media.MediaRouter.RouteInfo

/**
 * A single castable destination, either a Google Cast (Chromecast) route or a
 * DLNA/UPnP media renderer.
 *
 * Generic UI code only reads [key], [name] and [detail].
 */
sealed class CastTarget {
  /** Stable, unique id. */
  abstract val key: String

  /** Primary label, e.g. "Living Room TV". */
  abstract val name: String

  /** Secondary label, e.g. "Google Cast" or "DLNA · Samsung". */
  abstract val detail: String

  /** A Google Cast (Chromecast) device. */
  data class Google(val route: RouteInfo) : CastTarget() {
    /**
     * Prefixes keep Cast and DLNA keys apart even when two ids match.
     */
    override val key: String get() = "gc:${route.id}"
    override val name: String get() = route.name
    override val detail: String get() = "Google Cast"
  }

  /** A DLNA/UPnP media renderer. */
  data class Dlna(val device: DlnaDevice) : CastTarget() {
    override val key: String get() = "dlna:${device.id}"
    override val name: String get() = device.friendlyName
    /**
     * Blank parts are dropped and repeats removed, so a manufacturer "DLNA" with a blank model
     * yields just "DLNA"; "Samsung" and "X" give "DLNA · Samsung · X".
     */
    override val detail: String get() = listOf("DLNA", device.manufacturer, device.modelName).filter { it.isNotBlank() }.distinct().joinToString(" · ")
  }
}
