/*
 * Keeps an install id in the settings DataStore and handles app-open records. recordAppOpen reads
 * the sign-in state, then calls getOrCreateInstallId, logs the id with whether an account is
 * signed in, and runs a DataStore edit given the current time; each step waits for the one before
 * it.
 */
package com.zenvaria.tv.data.repository

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.zenvaria.tv.util.AppLogger
import com.zenvaria.tv.util.settingsDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.UUID
import java.util.concurrent.atomic.AtomicReference
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.coroutineScope

/**
 * App usage analytics. The code names no endpoint for its events, so what it records stays on
 * this device: the install id, made once, and the time of the last app-open record.
 */
@Singleton
class AppUsageAnalyticsRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    internal val authRepository: AuthRepository
) {
    /** This install's id: the stored one, else a new random id, stored now. */
    suspend fun getOrCreateInstallId(): String {
        // The candidate id is made before the edit and passed in with the key and an empty holder;
        // when the edit leaves the holder empty, the candidate is what gets returned.
        val created = UUID.randomUUID().toString()
        val resolved = AtomicReference<String?>(null)
        context.settingsDataStore.edit(AppUsageAnalyticsRepositoryGetOrCreateInstallIdClosure2(INSTALL_ID_KEY, created, resolved))
        return resolved.get() ?: created
    }

    /** Records an app open, with the install id, once the sign-in check has settled. */
    suspend fun recordAppOpen() {
        // coroutineScope returns only once the closure and any children it starts have finished.
        val auth = coroutineScope { AppUsageAnalyticsRepositoryRecordAppOpenClosure2x1(this@AppUsageAnalyticsRepository).invoke(this) }
        val installId = getOrCreateInstallId()
        AppLogger.d(TAG, "app open install=$installId signedIn=${auth is AuthState.Authenticated}")
        // The time is read once, before the edit begins.
        context.settingsDataStore.edit(AppUsageAnalyticsRepositoryRecordAppOpenClosure2x7(System.currentTimeMillis()))
    }

    companion object {
        private const val TAG = "AppUsageAnalytics"
        internal val INSTALL_ID_KEY = stringPreferencesKey("analytics_install_id")
        internal val LAST_APP_OPEN_SENT_AT_KEY = longPreferencesKey("analytics_last_app_open_sent_at")
    }
}
