/*
 * Click action for a language row: it stores the language name in the shared state before pushing
 * "tracks" onto the view stack that drives the sheet's views.
 */
package com.zenvaria.tv.ui.screens.player.mobile

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

internal class MobilePlayerPanelsMobileSubtitlesSheetClosure18x6x1x6x2x1(val langName: String, val viewStack: SnapshotStateList<String>, val selectedLanguageNameDelegate: MutableState<String>) : Function0<Unit> {
    override fun invoke() {
        this.selectedLanguageNameDelegate.value = this.langName
        viewStack.add("tracks")
    }
}
