package com.zenvaria.tv.data.repository

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import com.zenvaria.tv.util.settingsDataStore

/** The settings store that the app's settings are read from and written to. */
val Context.effectiveSettingsDataStore: DataStore<Preferences>
    get() = settingsDataStore
