package com.zenvaria.tv.data.repository

/** A reminder's request to Live TV: tune to one of [channelIds] for the event [eventId]. */
data class SportsSwitchRequest(
    val eventId: String,
    val title: String,
    val channelIds: List<String>,
)
