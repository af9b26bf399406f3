@file:JvmName("LiveProgrammeTitleKt")

package com.zenvaria.tv.ui.screens.tv.live

/**
 * The current programme title, else the channel name, else the caller's
 * "no data" fallback; blank values are skipped.
 */
fun liveProgrammeTitle(
    programmeTitle: String?,
    channelName: String?,
    noProgrammeData: String,
): String = programmeTitle?.takeIf { it.isNotBlank() }
    ?: channelName?.takeIf { it.isNotBlank() } ?: noProgrammeData
