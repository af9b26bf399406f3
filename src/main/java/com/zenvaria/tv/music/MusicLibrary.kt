package com.zenvaria.tv.music

/** The music library as one unit: server, addons and language. */
data class MusicLibrary(
    val server: MusicServerConfig? = null,
    val addons: List<MusicAddon> = emptyList(),
    val language: String = "en-US"
) {
    /**
     * Language is not counted, since it always has a value.
     */
    fun isEmpty(): Boolean = server == null && addons.isEmpty()
}
