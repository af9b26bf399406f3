/*
 * Data-class key where every field, including guideCoverage (default 0), takes part in equality
 * and hashing.
 */
package com.zenvaria.tv.ui.screens.tv.live

internal data class SportsScheduleKey(
    val profileId: String?,
    val providerId: String,
    val sourceVersion: Long,
    val excludedGroups: Set<String>,
    val epgBackfill: Boolean,
    val window: Long,
    val guideCoverage: Int = 0
)
