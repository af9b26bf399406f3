/*
 * Modes that decide whether a mid-stream drop is retried or surfaced.
 */
package com.zenvaria.tv.ui.screens.tv.live

enum class IptvMidStreamDrop { RETRY, SURFACE, SURFACE_REPEATED }
