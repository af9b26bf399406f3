/*
 * Gives albums an alphabetical order that ignores letter case.
 */
package com.zenvaria.tv.music

import java.util.Comparator
import java.util.Locale

/** Case-insensitive album-name order, matching `album.name.lowercase(Locale.ROOT)`. */
object AlbumNameComparator : Comparator<MusicAlbum> {
    /**
     * Lowercasing with the root locale keeps the order the same on every device, and names
     * differing only in case return zero.
     */
    override fun compare(a: MusicAlbum, b: MusicAlbum): Int =
        compareValues(a.name.lowercase(Locale.ROOT), b.name.lowercase(Locale.ROOT))
}
