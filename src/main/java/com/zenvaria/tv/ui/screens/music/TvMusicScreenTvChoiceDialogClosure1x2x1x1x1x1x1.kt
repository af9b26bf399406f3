package com.zenvaria.tv.ui.screens.music

/** Runs the choice's action, then dismisses the dialog when closeOnPick is set. */
internal class TvMusicScreenTvChoiceDialogClosure1x2x1x1x1x1x1(private val choice: TvChoice, private val closeOnPick: Boolean, private val onDismiss: () -> Unit) : () -> Unit {
    /**
     * The action runs before dismissal, so it still executes while the dialog is showing.
     */
    override fun invoke() {
        choice.onClick()
        if (closeOnPick) onDismiss()
    }
}
