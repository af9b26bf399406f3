/*
 * Reconciles a local and a remote JSON profile state into the local object. merge gathers
 * tombstoned ids from both sides plus the caller's set, then lays out remote profiles first,
 * resolving shared ids through newer, and local ones after them. mergeAdd filters out blank,
 * deleted and already-placed ids. Finally merge rewrites the tombstone list and the active profile
 * id, and copies per-profile entries for profiles known only remotely via keepPerProfileData.
 */
package com.zenvaria.tv.data.repository

import org.json.JSONArray
import org.json.JSONObject

object ProfileListMerge {

    /**
     * Only the last 100 tombstones survive a merge; because remote ids are inserted first, the
     * oldest remote ones are the first to be dropped.
     */
    private const val DELETED_LIMIT = 100

    const val DELETED_KEY = "deletedProfileIds"

    /**
     * A missing array yields an empty set; blank entries are skipped and duplicates collapse.
     */
    fun deletedIds(root: JSONObject): Set<String> {
        val array = root.optJSONArray(DELETED_KEY) ?: return emptySet()
        return (0 until array.length())
            .map { index -> array.optString(index) }
            .filter { it.isNotBlank() }
            .toSet()
    }

    /**
     * Mutates and returns local. Example: remote has A(updatedAt 5); local has A(updatedAt 9) and
     * B, with B in localDeleted. The result is [local A].
     */
    fun merge(local: JSONObject, remote: JSONObject, localDeleted: Set<String>): JSONObject {
        val allDeleted = LinkedHashSet<String>().apply {
            addAll(deletedIds(remote))
            addAll(deletedIds(local))
            addAll(localDeleted)
        }
        val localProfiles = profiles(local)
        val remoteProfiles = profiles(remote)
        val localIds = localProfiles.map { it.optString("id") }.toSet()
        // Remote-only ids that are not deleted; their per-profile data is copied at the end.
        val remoteOnlyIds = LinkedHashSet<String>()
        val merged = JSONArray()
        val seen = LinkedHashSet<String>()

        // Remote profiles come first; a profile present on both sides keeps the newer copy
        remoteProfiles.forEach { remoteProfile ->
            val id = remoteProfile.optString("id")
            val localProfile = localProfiles.firstOrNull { it.optString("id") == id }
            if (localProfile == null && id.isNotBlank() && id !in allDeleted) {
                remoteOnlyIds += id
            }
            val winner = localProfile?.let { newer(it, remoteProfile) } ?: remoteProfile
            mergeAdd(allDeleted, seen, merged, winner)
        }

        // Local placeholder profiles are dropped once the remote side has any profiles
        val remoteHasProfiles = remoteProfiles.isNotEmpty()
        // A local profile whose id a remote profile already claimed is skipped through seen.
        localProfiles.forEach { localProfile ->
            val placeholder = isPlaceholder(localProfile)
            if (!remoteHasProfiles || !placeholder) {
                mergeAdd(allDeleted, seen, merged, localProfile)
            }
        }

        local.put("profiles", merged)

        if (allDeleted.isNotEmpty()) {
            local.put(DELETED_KEY, JSONArray(allDeleted.toList().takeLast(DELETED_LIMIT)))
        }
        val activeId = local.optString("activeProfileId")
        // If the active id is blank or absent from the merged list, the first merged profile
        // becomes active, or JSON null when none remain.
        if (activeId.isBlank() || activeId !in seen) {
            local.put("activeProfileId", merged.optJSONObject(0)?.optString("id") ?: JSONObject.NULL)
        }

        if (remoteOnlyIds.isNotEmpty()) {
            keepPerProfileData(local, remote, remoteOnlyIds - localIds)
        }
        return local
    }

    private fun profiles(root: JSONObject): List<JSONObject> {
        val array = root.optJSONArray("profiles") ?: return emptyList()
        return (0 until array.length()).mapNotNull { array.optJSONObject(it) }
    }

    private fun newer(local: JSONObject, remote: JSONObject): JSONObject {
        // Ties keep local. The larger lastUsedAt is written into the winning object itself; for
        // example, local 10 and remote 20 give 20 on whichever copy wins.
        val winner = if (remote.optLong("updatedAt") > local.optLong("updatedAt")) remote else local
        val lastUsedAt = maxOf(local.optLong("lastUsedAt"), remote.optLong("lastUsedAt"))
        if (lastUsedAt > 0L) winner.put("lastUsedAt", lastUsedAt)
        return winner
    }

    private fun mergeAdd(
        deleted: Set<String>,
        seen: MutableSet<String>,
        merged: JSONArray,
        profile: JSONObject
    ) {
        val id = profile.optString("id")
        // seen.add returns false for an id already placed, so its first occurrence wins.
        if (id.isBlank() || id in deleted || !seen.add(id)) return
        merged.put(profile)
    }

    // An untouched default profile with no custom settings
    private fun isPlaceholder(profile: JSONObject): Boolean =
        profile.optString("name").equals("Profile 1", ignoreCase = true) &&
            profile.optInt("avatarId", 0) == 0 &&
            profile.optLong("avatarImageVersion", 0L) <= 0L &&
            !profile.optBoolean("isKidsProfile", false) &&
            !profile.optBoolean("isLocked", false) &&
            profile.optString("pin").let { it.isBlank() || it == "null" }

    // Copies remote per-profile entries for the given ids into local objects that lack them
    private fun keepPerProfileData(local: JSONObject, remote: JSONObject, ids: Set<String>) {
        if (ids.isEmpty()) return
        // Each top-level object holding a key for one of the ids is treated as a per-profile map.
        // A non-object local value under that name is left alone, and existing local entries are
        // never overwritten.
        remote.keys().forEach { domain ->
            val remoteDomain = remote.optJSONObject(domain) ?: return@forEach
            if (!ids.any { remoteDomain.has(it) }) return@forEach
            val localDomain = local.optJSONObject(domain)
                ?: if (local.has(domain)) return@forEach else JSONObject().also { local.put(domain, it) }
            ids.filter { remoteDomain.has(it) && !localDomain.has(it) }
                .forEach { localDomain.put(it, remoteDomain.get(it)) }
        }
    }
}
