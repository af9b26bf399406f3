package com.zenvaria.tv.data.repository

import androidx.datastore.preferences.core.MutablePreferences

/** Stores [now] as the time the last app-open event was sent. */
internal class AppUsageAnalyticsRepositoryRecordAppOpenClosure2x7(
    private val now: Long,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(store: MutablePreferences) {
        // The send time is written into the store passed in, replacing any earlier value under
        // this key.
        store.set(AppUsageAnalyticsRepository.LAST_APP_OPEN_SENT_AT_KEY, now)
    }
}
