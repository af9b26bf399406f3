package com.zenvaria.tv.data.model

/**
 * A reminder for a sports event: shown shortly before [startsAt] with a switch
 * to one of [channelIds]. [auto] reminders come from followed teams; a dismissed auto reminder
 * stays as a marker so it is not added again.
 */
data class SportsReminder(
    val eventId: String,
    val title: String,
    val startsAt: Long,
    val channelIds: List<String> = emptyList(),
    val auto: Boolean = false,
    val dismissed: Boolean = false,
    val notified: Boolean = false,
)
