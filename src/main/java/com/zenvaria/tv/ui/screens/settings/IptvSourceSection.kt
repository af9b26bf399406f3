/*
 * Lists the two kinds of IPTV source a selection draws from.
 */
package com.zenvaria.tv.ui.screens.settings

enum class IptvSourceSection { PLAYLISTS, PORTALS }
