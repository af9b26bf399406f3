package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

/**
 * Phone toolbar of sports filters and tool shortcuts in one scrolling row.
 */
@Composable
fun SportsPhoneFilters(
    dayLabel: String,
    daySelected: Boolean,
    filters: List<SportsRailEntry>,
    onDayPickerClick: () -> Unit,
    onFilterClick: (String) -> Unit,
    onMultiviewClick: (() -> Unit)?,
    onRecordingsClick: (() -> Unit)?,
    multiviewLabel: String,
    recordingsLabel: String,
    modifier: Modifier = Modifier,
    onTeamPagesClick: (() -> Unit)? = null,
    teamPagesLabel: String = "",
) {
    // Horizontal scroll lets the pills overflow narrow phone widths instead of being squeezed. The
    // test tags on this row and each pill are the selectors UI tests rely on.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = 14.dp, vertical = 8.dp)
            .testTag("sports-toolbar"),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The day picker always comes first and is the only pill whose selected state comes from
        // the caller directly.
        SportsPill(
            dayLabel,
            Icons.Default.CalendarToday,
            Modifier.testTag("sports-day-picker"),
            daySelected,
            true,
            compact = true,
            onClick = onDayPickerClick,
        )
        filters.forEach { entry ->
            val logo = entry.sport
            // Each filter pill shows at most one leading element: a sport thumbnail wins over the
            // live dot, and the plain icon is used only when neither applies. A count of 0 or null
            // adds no suffix; a count of 3 on label "Live" gives "Live  3" (two spaces).
            SportsPill(
                label = entry.label + (entry.count?.takeIf { it > 0 }?.let { "  $it" } ?: ""),
                icon = if (logo == null && !entry.liveDot) entry.icon else null,
                selected = entry.selected,
                onClick = { onFilterClick(entry.key) },
                modifier = Modifier.testTag("sports-filter-${entry.key}"),
                leadingContent = if (logo != null) {
                    { SportsThumb(sport = logo, size = 22.dp) }
                } else if (entry.liveDot) {
                    { Box(Modifier.size(8.dp).clip(CircleShape).background(Color(0xFFFF3B30))) }
                } else {
                    null
                },
                compact = true,
            )
            // The team-pages shortcut follows the "mine" filter pill.
            if (entry.key == "mine" && onTeamPagesClick != null) {
                // This pill is emitted inside the loop, so it appears only when a filter keyed
                // "mine" exists, and once per such entry. With no "mine" filter the shortcut is
                // absent even if a click handler is given.
                SportsPill(
                    label = teamPagesLabel,
                    icon = SportsTeamPagesIcon,
                    onClick = onTeamPagesClick,
                    modifier = Modifier.testTag("sports-tool-teams"),
                    compact = true,
                )
            }
        }
        // Tool pills are shown only when their handler is non-null, and they always sit after
        // every filter pill.
        if (onMultiviewClick != null) {
            SportsPill(
                label = multiviewLabel,
                icon = Icons.Default.GridView,
                onClick = onMultiviewClick,
                toolAction = true,
                modifier = Modifier.testTag("sports-tool-multiview"),
                compact = true,
            )
        }
        if (onRecordingsClick != null) {
            SportsPill(
                label = recordingsLabel,
                icon = Icons.Default.VideoLibrary,
                onClick = onRecordingsClick,
                toolAction = true,
                modifier = Modifier.testTag("sports-tool-recordings"),
                compact = true,
            )
        }
    }
}

// Stroked icon for the team-pages shortcut.
private val SportsTeamPagesIcon: ImageVector =
    ImageVector.Builder(
        name = "SportsTeamPages",
        defaultWidth = 24.dp, defaultHeight = 24.dp,
        viewportWidth = 24f, viewportHeight = 24f,
    ).apply {
        // The path is drawn as a 1.8-unit white stroke with no fill, in a 24 by 24 viewport.
        addPath(
            pathData = addPathNodes("M16 3h5v5M4 20L21 3M21 16v5h-5M15 15l6 6M4 4l5 5"),
            stroke = SolidColor(Color.White), strokeLineWidth = 1.8f,
            strokeLineCap = StrokeCap.Round, strokeLineJoin = StrokeJoin.Round,
        )
    }.build()
