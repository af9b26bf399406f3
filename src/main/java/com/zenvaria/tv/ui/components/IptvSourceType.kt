package com.zenvaria.tv.ui.components

/**
 * Kind of IPTV source configured in the playlist modal.
 */
internal enum class IptvSourceType {
    /**
     * The ordinal order matches left tiles 0, 1 and 2 of the source-type strip.
     */
    M3U,
    XTREAM,
    STALKER
}
