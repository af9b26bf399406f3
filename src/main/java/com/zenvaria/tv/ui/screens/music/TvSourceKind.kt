/*
 * Enumerates three music source kinds: ADDON, SUBSONIC and JELLYFIN.
 */
package com.zenvaria.tv.ui.screens.music

internal enum class TvSourceKind { ADDON, SUBSONIC, JELLYFIN }
