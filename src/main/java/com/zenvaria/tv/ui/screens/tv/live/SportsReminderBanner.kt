/*
 * Shows a sports reminder as a banner in the bottom-end corner of the screen. SportsReminderHost
 * reads the reminder list from the view model's preferences and polls until one is due. It then
 * shows that reminder with two ReminderButton controls. When the reminder has channels, the banner
 * counts down and switches through a SportsSwitchRequest, opening Live TV first if needed. Back,
 * Cancel, Watch/Open and both timers all end in finish(), which records the event id and hides the
 * banner.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewModelScope
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.SportsReminder
import com.zenvaria.tv.data.repository.SportsSwitchRequest
import com.zenvaria.tv.util.LocalDeviceType
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * A Text made clickable, and so focusable, that redraws from its own focus state. The caller's
 * modifier comes first in the chain, so a focusRequester passed in reaches the focus node that
 * clickable adds further down.
 */
@Composable
private fun ReminderButton(
    text: String,
    primary: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    var focused by remember { mutableStateOf(false) }
    // Focus wins over primary, so a focused primary button uses focusBg, not white. This is also
    // why its text switches from black to fg.
    val background = when {
        focused -> LiveColors.focusBg
        primary -> Color.White
        else -> Color.White.copy(alpha = 0.08f)
    }
    Text(
        text = text,
        color = if (primary && !focused) Color.Black else LiveColors.fg,
        fontSize = 13.sp,
        fontWeight = FontWeight.Medium,
        modifier = modifier
            .onFocusChanged { focused = it.isFocused }
            .clip(RoundedCornerShape(8.dp))
            .background(background)
            .border(2.dp, if (focused) Color.White else Color.Transparent, RoundedCornerShape(8.dp))
            .clickable(onClick = onClick)
            .heightIn(min = 40.dp)
            .padding(horizontal = 16.dp, vertical = 10.dp)
    )
}

@Composable
fun SportsReminderHost(
    enabled: Boolean,
    isOnLiveTv: () -> Boolean,
    openLiveTv: () -> Unit
) {
    // reminders starts as an empty list, so the polling effect first runs with nothing due and
    // exits at nextReminderAt until the flow emits.
    val viewModel: SportsReminderViewModel = hiltViewModel()
    val repository = viewModel.preferences
    val reminders by repository.reminders.collectAsStateWithLifecycle(initialValue = emptyList())
    // Event ids already shown and dismissed in this composition. They are excluded from
    // dueReminder and nextReminderAt, so a dismissed reminder does not reappear. The set lives
    // only in remember and is lost if the host leaves composition.
    val handledIds = remember { mutableStateOf<Set<String>>(emptySet()) }
    val activeReminder = remember { mutableStateOf<SportsReminder?>(null) }

    // Polls until a reminder is due, sleeping until the next one (between 0.5 s and 30 s).
    LaunchedEffect(reminders, handledIds.value, enabled) {
        // The effect restarts whenever reminders, handledIds or enabled change, so each finish()
        // starts a fresh search for the next reminder.
        while (enabled) {
            val now = System.currentTimeMillis()
            val due = reminders.dueReminder(now, handledIds.value)
            if (due != null) {
                activeReminder.value = due
                break
            }
            activeReminder.value = null
            // For example, with the next reminder 2 minutes away the loop sleeps 30 s and checks
            // again. If nextAt is already past, the wait is clamped up to 500 ms.
            val nextAt = reminders.nextReminderAt(now, handledIds.value) ?: break
            delay((nextAt - now).coerceIn(500L, 30_000L))
        }
        // When enabled is false the loop never runs, and any banner still showing is cleared.
        if (!enabled) activeReminder.value = null
    }

    // Nothing below is composed without an active reminder. Clearing activeReminder therefore
    // removes the banner and cancels the countdown and focus effects that follow.
    val reminder = activeReminder.value ?: return
    // The notified flag is saved in the view model's scope, since finish() removes the banner and
    // a scope of its own would be cancelled with it.
    val scope = viewModel.viewModelScope
    val hasChannels = reminder.channelIds.isNotEmpty()
    // The countdown is keyed on eventId, so each new reminder starts again at 10.
    val countdown = remember(reminder.eventId) { mutableIntStateOf(10) }

    fun finish() {
        // Adding the id first restarts the polling effect, and clearing activeReminder then takes
        // the banner out of composition.
        handledIds.value = handledIds.value + reminder.eventId
        activeReminder.value = null
        scope.launch(block = SportsReminderBannerSportsReminderHostFinishClosure(repository, reminder))
    }

    fun switchNow() {
        // The switch request is made only when there are channels. Without them, this path just
        // opens Live TV if needed and closes the banner.
        if (hasChannels) {
            repository.requestSwitch(
                SportsSwitchRequest(
                    eventId = reminder.eventId,
                    title = reminder.title,
                    channelIds = reminder.channelIds
                )
            )
        }
        if (!isOnLiveTv()) openLiveTv()
        finish()
    }

    // Without a channel the banner dismisses itself; otherwise it counts down and switches.
    LaunchedEffect(reminder.eventId) {
        if (!hasChannels) {
            // The no-channel banner stays 20 s. The channel banner waits 10 ticks of 1 s each,
            // showing 10 down to 1, and then switches. Dismissing earlier cancels this effect.
            delay(20_000L)
            finish()
            return@LaunchedEffect
        }
        while (countdown.intValue > 0) {
            delay(1_000L)
            countdown.intValue -= 1
        }
        switchNow()
    }

    // While the banner is shown, Back is taken by the banner and marks the reminder handled
    // instead of going back.
    BackHandler(onBack = ::finish)

    val isTouch = LocalDeviceType.current.isTouchDevice
    val focusRequester = remember(reminder.eventId) { FocusRequester() }
    LaunchedEffect(reminder.eventId) {
        if (!isTouch) {
            // The short wait lets the Cancel button attach before focus is requested. requestFocus
            // throws if the requester is not attached yet, and any failure is ignored here, so
            // focus stays where it was.
            delay(50)
            try { focusRequester.requestFocus() } catch (_: Throwable) {}
        }
    }

    // This is read from the wall clock on each composition. Before startsAt the kickoff label is
    // shown, and from startsAt onward the started label.
    val started = System.currentTimeMillis() >= reminder.startsAt
    Box(
        modifier = Modifier
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.navigationBars),
        contentAlignment = Alignment.BottomEnd
    ) {
        // The outer 24 dp padding comes before the clip, so it stays outside the rounded card. The
        // inner 18 dp padding comes after the border, inside the card.
        Column(
            modifier = Modifier
                .padding(24.dp)
                .widthIn(max = 420.dp)
                .fillMaxWidth()
                .testTag("sports-reminder-banner")
                .clip(RoundedCornerShape(12.dp))
                .background(Color(0xF2161616))
                .border(1.dp, LiveColors.dividerStrong, RoundedCornerShape(12.dp))
                .padding(18.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    Icons.Default.NotificationsActive,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = liveAccent()
                )
                Text(
                    stringResource(if (started) R.string.sports_reminder_started else R.string.sports_reminder_kickoff),
                    color = LiveColors.fgDim,
                    fontSize = 12.sp,
                    modifier = Modifier.padding(start = 8.dp)
                )
            }
            Text(
                reminder.title,
                color = LiveColors.fg,
                fontSize = 17.sp,
                lineHeight = 21.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(top = 6.dp)
            )
            Text(
                text = if (hasChannels) {
                    // countdown.intValue is read here, so each tick recomposes the host and
                    // updates the number shown.
                    stringResource(R.string.sports_reminder_switching, reminder.title, countdown.intValue)
                } else {
                    stringResource(R.string.sports_reminder_no_channel)
                },
                color = LiveColors.fgDim,
                fontSize = 12.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(top = 4.dp)
            )
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 14.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Both labels call switchNow. With no channels, Open only navigates to Live TV and
                // dismisses the banner.
                ReminderButton(
                    text = stringResource(if (hasChannels) R.string.sports_reminder_watch_now else R.string.sports_reminder_open),
                    primary = true,
                    onClick = ::switchNow
                )
                // Cancel carries the focus requester, so on non-touch devices initial focus lands
                // on Cancel, not on the switch action.
                ReminderButton(
                    text = stringResource(R.string.sports_reminder_cancel),
                    primary = false,
                    modifier = Modifier.focusRequester(focusRequester),
                    onClick = ::finish
                )
            }
        }
    }
}
