package com.zenvaria.tv.music

/** Orders albums by name, ignoring case. */
class EclipseAddonSourceAlbumsInlinedSortedByClosure<T> : Comparator<T> {

    /**
     * Both arguments are cast to MusicAlbum, so comparing anything else throws ClassCastException;
     * equal names give 0.
     */
    override fun compare(
        o1: T,
        o2: T,
    ): Int = compareValues(
        (o1 as MusicAlbum).name.lowercase(),
        (o2 as MusicAlbum).name.lowercase(),
    )
}
