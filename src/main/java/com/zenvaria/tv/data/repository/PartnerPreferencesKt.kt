@file:JvmName("PartnerPreferencesKt")

package com.zenvaria.tv.data.repository

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import com.zenvaria.tv.BuildConfig
import com.zenvaria.tv.util.settingsDataStore
import dagger.hilt.android.EntryPointAccessors

/**
 * Settings store to use from UI code: the personal store, or, when partner management is
 * enabled, the partner overlay store obtained through the Hilt entry point.
 */
val Context.effectiveSettingsDataStore: DataStore<Preferences>
    get() = if (!BuildConfig.PARTNER_MANAGEMENT_ENABLED) settingsDataStore else EntryPointAccessors
        .fromApplication(applicationContext, PartnerPreferencesEntryPoint::class.java)
        .partnerPreferences()
