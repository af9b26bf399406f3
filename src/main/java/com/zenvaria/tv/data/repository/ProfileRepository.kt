/*
 * Keeps the device's profiles as one JSON array string under the "profiles" key, and the active id
 * under "active_profile_id", in one preferences data store. Reads are flows mapped from the
 * store's data, so collectors see every write. Each write is a single data-store edit that reads
 * the whole array, changes it and writes it back whole. Every edit goes through readProfiles,
 * which skips unreadable entries, so such entries are dropped from storage on the next write.
 */
package com.zenvaria.tv.data.repository

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.zenvaria.tv.data.model.Profile
import com.zenvaria.tv.util.profilesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import org.json.JSONArray
import org.json.JSONObject

/**
 * The profiles of this device and which one is active, kept in the profiles data store. The list
 * is one JSON array in the shape [ProfileListMerge] merges with the cloud copy ("id", "name",
 * "isKidsProfile", "isLocked", "pin", "updatedAt", "lastUsedAt" ...).
 */
@Singleton
class ProfileRepository @Inject constructor(
    @ApplicationContext private val context: Context
) {
    private val dataStore get() = context.profilesDataStore

    /** All profiles in creation order. */
    val profiles: Flow<List<Profile>> = dataStore.data
        .map { prefs -> readProfiles(prefs).map(::toProfile) }
        .distinctUntilChanged()

    /** Id of the active profile, or null while none is picked. */
    val activeProfileId: Flow<String?> = dataStore.data
        .map { prefs -> prefs[ACTIVE_PROFILE_ID_KEY] }
        .distinctUntilChanged()

    /** The active profile, or null while none is picked or its profile was deleted. */
    val activeProfile: Flow<Profile?> = dataStore.data
        .map { prefs -> activeOf(prefs) }
        .distinctUntilChanged()

    /**
     * Each of these returns the first value of its flow, which is the store's state at the time of
     * the call.
     */
    suspend fun getProfiles(): List<Profile> = profiles.first()

    suspend fun getActiveProfileId(): String? = activeProfileId.first()

    suspend fun getActiveProfile(): Profile? = activeProfile.first()

    /** Adds [profile] under a new id and returns it as stored. */
    suspend fun createProfile(profile: Profile): Profile {
        // createdAt and updatedAt are set only here and in updateProfile, because toJson does not
        // write them. Any id already on [profile] is replaced by a random UUID.
        val now = System.currentTimeMillis()
        val created = profile.copy(id = UUID.randomUUID().toString())
        editProfiles { list -> list += toJson(created).put("createdAt", now).put("updatedAt", now) }
        return created
    }

    /**
     * Creates the first profile ("Profile 1") when there is none yet and returns it; returns null
     * when profiles already exist.
     */
    suspend fun createDefaultProfileIfNeeded(): Profile? {
        // The emptiness check and the insert run inside one data-store edit, and edits run one at
        // a time, so two callers cannot both create a default profile. created is set only when
        // the block inserted.
        var created: Profile? = null
        editProfiles { list ->
            if (list.isNotEmpty()) return@editProfiles
            val now = System.currentTimeMillis()
            val profile = Profile(id = UUID.randomUUID().toString(), name = DEFAULT_PROFILE_NAME)
            list += toJson(profile).put("createdAt", now).put("updatedAt", now)
            created = profile
        }
        return created
    }

    /** Replaces the stored profile of the same id; an unknown id changes nothing. */
    suspend fun updateProfile(profile: Profile) {
        editProfiles { list ->
            val index = list.indexOfFirst { it.optString("id") == profile.id }
            if (index < 0) return@editProfiles
            val old = list[index]
            // The stored object is rebuilt from [profile], so fields toJson does not write are
            // lost. createdAt is the exception: it is copied from the old entry, or 0 if the old
            // entry had none.
            list[index] = toJson(profile)
                .put("createdAt", old.optLong("createdAt"))
                .put("updatedAt", System.currentTimeMillis())
        }
    }

    /** Removes a profile; when it was the active one, no profile stays active. */
    suspend fun deleteProfile(profileId: String) {
        dataStore.edit { prefs ->
            val list = readProfiles(prefs).filterNot { it.optString("id") == profileId }
            prefs[PROFILES_KEY] = JSONArray(list).toString()
            // Clearing the active id keeps activeProfileId from pointing at a profile that no
            // longer exists.
            if (prefs[ACTIVE_PROFILE_ID_KEY] == profileId) prefs.remove(ACTIVE_PROFILE_ID_KEY)
        }
    }

    /** Makes [profileId] the active profile and records it as just used. */
    suspend fun setActiveProfile(profileId: String) {
        dataStore.edit { prefs ->
            val list = readProfiles(prefs)
            // An unknown id stamps no entry but still becomes active; activeProfile then emits
            // null.
            list.firstOrNull { it.optString("id") == profileId }
                ?.put("lastUsedAt", System.currentTimeMillis())
            prefs[PROFILES_KEY] = JSONArray(list).toString()
            prefs[ACTIVE_PROFILE_ID_KEY] = profileId
        }
    }

    /** Leaves no profile active, so the next start asks who is watching. */
    suspend fun clearActiveProfile() {
        dataStore.edit { prefs -> prefs.remove(ACTIVE_PROFILE_ID_KEY) }
    }

    private suspend fun editProfiles(block: (MutableList<JSONObject>) -> Unit) {
        dataStore.edit { prefs ->
            val list = readProfiles(prefs)
            // [block] mutates the list in place and whatever it leaves is written back. An early
            // return therefore writes the list unchanged, apart from any entries readProfiles
            // dropped.
            block(list)
            prefs[PROFILES_KEY] = JSONArray(list).toString()
        }
    }

    private fun activeOf(prefs: Preferences): Profile? {
        // Null when no id is stored or when the stored id matches no entry.
        val id = prefs[ACTIVE_PROFILE_ID_KEY] ?: return null
        return readProfiles(prefs).firstOrNull { it.optString("id") == id }?.let(::toProfile)
    }

    /** Stored profile objects; an unreadable list counts as empty, entries without an id are skipped. */
    private fun readProfiles(prefs: Preferences): MutableList<JSONObject> {
        // A missing key reads as an empty array. A string that is not a JSON array is caught and
        // also reads as empty, so the next edit overwrites it.
        val array = runCatching { JSONArray(prefs[PROFILES_KEY] ?: "[]") }.getOrElse { JSONArray() }
        // Non-object elements give null from optJSONObject and are dropped as well.
        return (0 until array.length())
            .mapNotNull { array.optJSONObject(it) }
            .filter { it.optString("id").isNotBlank() }
            .toMutableList()
    }

    /**
     * Nullable fields are written as JSONObject.NULL, so the key exists with a null value;
     * optStringOrNull reads that back as null.
     */
    private fun toJson(profile: Profile): JSONObject = JSONObject()
        .put("id", profile.id)
        .put("name", profile.name)
        .put("avatarColor", profile.avatarColor)
        .put("avatarId", profile.avatarId)
        .put("avatarImageVersion", profile.avatarVersion)
        .put("avatarStoragePath", profile.avatarStoragePath ?: JSONObject.NULL)
        .put("isKidsProfile", profile.isKids)
        .put("kidsAgeLevel", profile.kidsAgeLevel ?: JSONObject.NULL)
        .put("parentPin", profile.parentPin ?: JSONObject.NULL)
        .put("kidsStarterRowsAdded", profile.kidsStarterRowsAdded)
        .put("isLocked", profile.isLocked)
        .put("pin", profile.pin ?: JSONObject.NULL)
        .put("lastUsedAt", profile.lastUsedAt)

    /**
     * Absent fields fall back to the org.json defaults: an empty string, 0 or false.
     */
    private fun toProfile(json: JSONObject): Profile = Profile(
        id = json.optString("id"),
        name = json.optString("name"),
        avatarColor = json.optLong("avatarColor"),
        avatarId = json.optInt("avatarId"),
        avatarVersion = json.optLong("avatarImageVersion"),
        avatarStoragePath = json.optStringOrNull("avatarStoragePath"),
        isKids = json.optBoolean("isKidsProfile"),
        kidsAgeLevel = json.optStringOrNull("kidsAgeLevel"),
        parentPin = json.optStringOrNull("parentPin"),
        kidsStarterRowsAdded = json.optBoolean("kidsStarterRowsAdded"),
        isLocked = json.optBoolean("isLocked"),
        pin = json.optStringOrNull("pin"),
        lastUsedAt = json.optLong("lastUsedAt")
    )

    /**
     * isNull is true for a missing key or a JSON null. A blank string also yields null, so an
     * empty string and null read back the same.
     */
    private fun JSONObject.optStringOrNull(name: String): String? =
        if (isNull(name)) null else optString(name).takeIf { it.isNotBlank() }

    private companion object {
        /**
         * Renaming either key orphans the stored data, since every reader looks up these exact
         * names.
         */
        val PROFILES_KEY = stringPreferencesKey("profiles")
        val ACTIVE_PROFILE_ID_KEY = stringPreferencesKey("active_profile_id")
        const val DEFAULT_PROFILE_NAME = "Profile 1"
    }
}
