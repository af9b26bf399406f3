/*
 * Builds DataStore string preference keys per profile for music addons, collections and taste.
 */
package com.zenvaria.tv.music

import androidx.datastore.preferences.core.stringPreferencesKey

object MusicCloudKeys {
    /**
     * For profile id "p1" this yields the key "profile_p1_music_addons_v1".
     */
    fun addons(profileId: String) = stringPreferencesKey("profile_${profileId}_music_addons_v1")
    fun collections(profileId: String) = stringPreferencesKey("profile_${profileId}_music_collections_v1")
    fun taste(profileId: String) = stringPreferencesKey("profile_${profileId}_music_taste_v1")
}
