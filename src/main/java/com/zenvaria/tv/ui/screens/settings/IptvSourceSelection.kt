/*
 * Holds chosen ids from a single section at a time, and each change returns a new copy.
 */
package com.zenvaria.tv.ui.screens.settings

data class IptvSourceSelection(
    val section: IptvSourceSection = IptvSourceSection.PLAYLISTS,
    val ids: Set<String> = emptySet()
) {
    fun contains(section: IptvSourceSection, id: String): Boolean =
        this.section == section && id in ids

    /**
     * Toggling in the other section drops the old ids: playlists {a, b} followed by a toggle of
     * portal c gives portals {c}.
     */
    fun toggle(section: IptvSourceSection, id: String): IptvSourceSelection =
        if (this.section != section) {
            IptvSourceSelection(section, setOf(id))
        } else {
            copy(ids = if (id in ids) ids - id else ids + id)
        }

    fun isActive(): Boolean = ids.isNotEmpty()

    /**
     * Keeps only the ids still listed for the current section.
     */
    fun retain(playlistIds: Set<String>, portalIds: Set<String>): IptvSourceSelection {
        val valid = if (section == IptvSourceSection.PLAYLISTS) playlistIds else portalIds
        return copy(ids = ids.intersect(valid))
    }
}
