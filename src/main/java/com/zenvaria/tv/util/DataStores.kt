package com.zenvaria.tv.util

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** App-wide settings, with per-profile values under "profile_<id>_" keys. */
val Context.settingsDataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")

/** Profiles and the active profile id. */
val Context.profilesDataStore: DataStore<Preferences> by preferencesDataStore(name = "profiles")

/** Trakt credentials and sync state per profile. */
val Context.traktDataStore: DataStore<Preferences> by preferencesDataStore(name = "trakt")
