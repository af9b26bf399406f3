package com.zenvaria.tv.ui.screens.player

/** Bound reference to [PlayerViewModel.normalizeLanguage], used when matching forced subtitles. */
internal class PlayerViewModelSelectForcedSubtitleMatchClosure(
    private val model: PlayerViewModel,
) : Function1<String, String> {
    override fun invoke(value: String): String {
        // Delegates so forced-subtitle matching compares languages in the same normalised form as
        // the view model.
        return model.normalizeLanguage(value)
    }
}
