/*
 * Lists the stream sources that are not add-ons and maps stored ids back to them.
 */
package com.zenvaria.tv.data.model

/**
 * Stream sources besides add-ons that can be switched on and ordered.
 */
enum class StreamIntegrationType {
    HOME_SERVER,
    IPTV_VOD,
    PLUGINS;

    /**
     * DEFAULT_ORDER follows declaration order, so reordering the entries changes the fallback
     * order. fromId accepts "iptv_vod" or "Iptv_Vod" but not "iptv-vod".
     */
    companion object {
        /** Order used for types the saved order does not name. */
        val DEFAULT_ORDER: List<StreamIntegrationType> = entries.toList()

        /** The type a stored id names, matched on its name without regard to case; null if none. */
        fun fromId(id: String): StreamIntegrationType? =
            entries.firstOrNull { it.name.equals(id, ignoreCase = true) }
    }
}
