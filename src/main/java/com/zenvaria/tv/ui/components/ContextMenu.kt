/*
 * Draws a dimmed full-screen scrim with a centred panel listing a title's actions, and reports
 * either the chosen action or a dismissal to the caller. The panel takes focus on entry. Its
 * preview key handler receives the actions, the highlighted index and both callbacks, so D-pad
 * keys are handled there first. The scrim's own key handler and click both dismiss. The highlight
 * is drawn from focusedIndex, not from real focus on a row.
 */
package com.zenvaria.tv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text
import com.zenvaria.tv.R
import com.zenvaria.tv.ui.theme.BackgroundElevated
import com.zenvaria.tv.ui.theme.TextPrimary
import com.zenvaria.tv.ui.theme.TextSecondary
import com.zenvaria.tv.ui.theme.ZenvariaTypography

/**
 * A title's quick actions over the screen: Up/Down move through [actions], OK (or a tap) runs
 * one with [onAction], Back dismisses.
 */
@Composable
fun ContextMenu(
    title: String,
    actions: List<ContextAction>,
    onAction: (ContextAction) -> Unit,
    onDismiss: () -> Unit,
) {
    // The highlight starts on the first action, and the panel's key handler is given this state
    // together with the actions and onAction.
    val focusedIndex = remember { mutableIntStateOf(0) }
    val menuFocus = remember { FocusRequester() }
    // Focus goes to the panel once when the menu appears, so the remote's keys reach its handlers
    // rather than whatever had focus behind it. runCatching guards a request made before the
    // requester is attached.
    LaunchedEffect(Unit) { runCatching { menuFocus.requestFocus() } }
    // The scrim covers the screen: a tap on it dismisses the menu, and its onKeyEvent handler,
    // given only onDismiss, sees the keys the panel did not consume.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.6f))
            .clickable(onClick = onDismiss)
            .onKeyEvent(ContextMenuContextMenuClosure6x3x1(onDismiss))
            .testTag("context-menu"),
        contentAlignment = Alignment.Center
    ) {
        // The focus requester and preview handler sit on the node that focusable makes focusable,
        // so the panel itself holds focus rather than any action row.
        Column(
            modifier = Modifier
                .width(420.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(BackgroundElevated)
                .focusRequester(menuFocus)
                .onPreviewKeyEvent(ContextMenuContextMenuClosure5x1x1(onDismiss, actions, focusedIndex, onAction))
                .focusable()
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            Text(text = stringResource(R.string.component_ctx_quick_actions), style = ZenvariaTypography.label, color = TextSecondary)
            Text(
                text = title,
                style = ZenvariaTypography.sectionTitle,
                color = TextPrimary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(bottom = 8.dp)
            )
            // A row is highlighted when its index equals focusedIndex; with an empty list no rows
            // are drawn and nothing is highlighted.
            actions.forEachIndexed { index, action ->
                val focused = index == focusedIndex.intValue
                // Tapping a row runs onAction for that row directly, without consulting
                // focusedIndex.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(10.dp))
                        .background(if (focused) Color.White.copy(alpha = 0.14f) else Color.Transparent)
                        .clickable { onAction(action) }
                        .padding(horizontal = 14.dp, vertical = 10.dp)
                        .testTag("context-action-${action.id}"),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // The icon has no content description because the label beside it names the
                    // action; both take the action's colour.
                    Icon(imageVector = action.icon, contentDescription = null, tint = action.color, modifier = Modifier.size(22.dp))
                    Text(text = stringResource(action.labelRes), style = ZenvariaTypography.body, color = action.color)
                }
            }
            Text(
                text = stringResource(R.string.context_press_back_cancel),
                style = ZenvariaTypography.label,
                color = TextSecondary,
                modifier = Modifier.padding(top = 8.dp)
            )
        }
    }
}
