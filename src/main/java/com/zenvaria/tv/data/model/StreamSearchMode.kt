/*
 * Names the two ways of searching sources and converts each to and from the lowercase string kept
 * in settings, so renaming an entry changes what is stored.
 */
package com.zenvaria.tv.data.model

/** How a title's sources are searched: all providers at once, or one after another in the saved order. */
enum class StreamSearchMode {
    PARALLEL,
    SEQUENTIAL;

    /** The value kept in the settings store ("parallel" or "sequential"). */
    fun toStorage(): String = name.lowercase()

    companion object {
        /** Reads a stored value; an absent or unknown one reads as PARALLEL. */
        fun fromStorage(value: String?): StreamSearchMode = entries.firstOrNull { it.toStorage() == value } ?: PARALLEL
    }
}
