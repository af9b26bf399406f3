/*
 * Holds a user profile and resolves its Kids age ceiling from the stored level name, which is
 * matched exactly against the KidsAgeLevel names.
 */
package com.zenvaria.tv.data.model

/**
 * A user profile. A Kids profile carries its age level by name in [kidsAgeLevel] and may carry
 * the parent PIN that unlocks leaving it.
 */
data class Profile(
    val id: String,
    val name: String,
    /** Avatar background colour as ARGB. */
    val avatarColor: Long = 0L,
    val avatarId: Int = 0,
    /** Version of the imported avatar image; 0 when none is used. */
    val avatarVersion: Long = 0L,
    /** Storage path of the imported avatar image, or null. */
    val avatarStoragePath: String? = null,
    val isKids: Boolean = false,
    /** Name of a [KidsAgeLevel]; null unless [isKids]. */
    val kidsAgeLevel: String? = null,
    val parentPin: String? = null,
    /** A locked profile asks for [pin] before it is picked. */
    val isLocked: Boolean = false,
    val pin: String? = null,
    /** When the profile was last picked, in epoch milliseconds; 0 if never. */
    val lastUsedAt: Long = 0L,
    /** Set once the Kids starter rows were added to this profile. */
    val kidsStarterRowsAdded: Boolean = false
) {
    /**
     * The age ceiling of a Kids profile, or null for any other profile. A Kids profile whose
     * stored level is missing or unknown gets the strictest level.
     */
    val kidsLevel: KidsAgeLevel?
        get() = if (!isKids) {
            // A profile that is not Kids has no ceiling, whatever kidsAgeLevel holds.
            null
        } else {
            // Matching is case-sensitive against the enum names, so a stored "little", an unknown
            // name or null all fall back to LITTLE (maxAge 7), the first entry.
            KidsAgeLevel.entries.firstOrNull { it.name == kidsAgeLevel } ?: KidsAgeLevel.entries.first()
        }
}
