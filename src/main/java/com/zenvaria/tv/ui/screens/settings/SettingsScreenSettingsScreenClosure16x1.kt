/*
 * Runs as a coroutine body that keeps contentSectionIndex following sectionIndex. snapshotFlow
 * emits each new section index, and collectLatest cancels any pending delay when a newer index
 * arrives. Moving from 0 to 1 to 2 within 140 ms therefore commits only 2.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest

internal class SettingsScreenSettingsScreenClosure16x1(
    private val sectionIndex: MutableIntState,
    private val isTouchDevice: Boolean,
    private val contentSectionIndex: MutableIntState,
    private val activeZone: MutableState<Zone>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(p1: CoroutineScope) {
        snapshotFlow { sectionIndex.intValue }.collectLatest { index ->
            if (contentSectionIndex.intValue == index) {
                // Nothing is written when the content already shows this section.
                return@collectLatest
            }

            // While navigating the section list without touch, switch the content after a short delay
            if (!isTouchDevice && activeZone.value == Zone.SECTION) {
                // The content update waits 140 ms while focus is in the section list on non-touch
                // devices. Touch devices, or focus in another zone, switch at once.
                delay(140)
            }

            contentSectionIndex.intValue = index
        }
    }
}
