package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.IptvNowNext
import com.zenvaria.tv.data.model.IptvProgram

/** The words a search result uses to say when its matching programme is on. */
data class GuideMatchLabels(
    val now: String,
)

/**
 * The first of the channel's programmes (on air, next, later, then upcoming) whose title holds
 * the lowercase query [q], or null.
 */
internal fun bestProgramMatch(guide: IptvNowNext, q: String): IptvProgram? =
    listOfNotNull(guide.now, guide.next, guide.later)
        .plus(guide.upcoming)
        .firstOrNull { it.title.lowercase().contains(q) }

/** "Now · title" for the programme on air, otherwise its start time and title. */
internal fun labelProgramMatch(program: IptvProgram, guide: IptvNowNext?, labels: GuideMatchLabels): String =
    if (program == guide?.now) "${labels.now} · ${program.title}"
    else "${formatClock(program.startUtcMillis)} · ${program.title}"
