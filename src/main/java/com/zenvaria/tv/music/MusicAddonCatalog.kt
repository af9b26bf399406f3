/*
 * Holds one addon catalog's id, display name, search flags and optional type.
 */
package com.zenvaria.tv.music

data class MusicAddonCatalog(
    val id: String,
    val name: String,
    val searchOnly: Boolean,
    val searchable: Boolean,
    val type: String? = null,
)
