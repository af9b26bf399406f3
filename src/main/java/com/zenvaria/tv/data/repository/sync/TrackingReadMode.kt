/*
 * Chooses where a tracking feature is read from and converts it to and from its stored string.
 * Because AUTO is its only entry, fromStorage returns AUTO for every input.
 */
package com.zenvaria.tv.data.repository.sync

/**
 * Where a [TrackingFeature] is read from. AUTO, the default, lets the app pick the connected
 * providers; it is stored as an absent key.
 */
enum class TrackingReadMode {
    AUTO;

    /** The value kept in the settings store. */
    fun toStorage(): String = name.lowercase()

    companion object {
        /** Reads a stored value; an absent or unknown one reads as AUTO. */
        fun fromStorage(value: String?): TrackingReadMode =
            entries.firstOrNull { it.toStorage() == value } ?: AUTO
    }
}
