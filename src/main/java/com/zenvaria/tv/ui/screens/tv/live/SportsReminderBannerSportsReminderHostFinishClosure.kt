package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.SportsReminder
import com.zenvaria.tv.data.repository.SportsPreferencesRepository
import kotlinx.coroutines.CoroutineScope

/**
 * Marks the stored reminder with the same event id as the given one as notified.
 */
internal class SportsReminderBannerSportsReminderHostFinishClosure(
    private val preferences: SportsPreferencesRepository,
    private val reminder: SportsReminder
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Only the notified flag changes; reminders with other event ids pass through untouched,
        // and if no stored event id matches, the list is written back as it was.
        preferences.updateReminders { reminders ->
            reminders.map { stored ->
                if (stored.eventId == reminder.eventId) stored.copy(notified = true) else stored
            }
        }
    }
}
