/*
 * Builds and splits stored group keys of the form "<playlist>::<group>". Both accessors split at
 * the first "::", so "p1::News::Local" reads as playlist "p1" and group "News::Local". A key with
 * no "::" has a null playlist and is its own group name.
 */
package com.zenvaria.tv.data.model

/**
 * A stored group (or category) key scoped to its playlist, so the same group name can be hidden
 * or ordered in one playlist and not in another. A key written before keys were scoped holds
 * the bare group name and has no playlist.
 */
@JvmInline
value class PlaylistGroupKey(val raw: String) {
    /** The playlist part, or null for an unscoped key. */
    val playlistId: String?
        get() = raw.indexOf(SEPARATOR).takeIf { it >= 0 }?.let { raw.substring(0, it) }

    /** The group part; the whole key when it is unscoped. */
    val groupName: String
        get() = raw.indexOf(SEPARATOR).takeIf { it >= 0 }
            ?.let { raw.substring(it + SEPARATOR.length) }
            ?: raw

    /**
     * build is what writes scoped keys; playlistId and groupName read them back.
     */
    companion object {
        private const val SEPARATOR = "::"

        /** The stored form of [groupName] in [playlistId]. */
        fun build(playlistId: String, groupName: String): String = "$playlistId$SEPARATOR$groupName"
    }
}
