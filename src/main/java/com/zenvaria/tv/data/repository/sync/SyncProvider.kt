/*
 * Names each tracking provider and converts it to and from the lowercase string kept in settings.
 * fromStorage matches against toStorage, so renaming an entry leaves stored values reading as
 * NONE.
 */
package com.zenvaria.tv.data.repository.sync

/**
 * The tracking service a profile syncs watched state, progress and lists with. NONE keeps them on
 * the device only.
 */
enum class SyncProvider {
    NONE,
    TRAKT,
    SIMKL,
    WETRAKR;

    /** The value kept in the settings store. */
    fun toStorage(): String = name.lowercase()

    companion object {
        /** Reads a stored value; an absent or unknown one reads as NONE. */
        fun fromStorage(value: String?): SyncProvider =
            entries.firstOrNull { it.toStorage() == value } ?: NONE
    }
}
