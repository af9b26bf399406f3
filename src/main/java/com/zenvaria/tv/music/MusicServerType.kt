/*
 * Lists the two kinds of music server: Subsonic and Jellyfin.
 */
package com.zenvaria.tv.music

enum class MusicServerType { SUBSONIC, JELLYFIN }
