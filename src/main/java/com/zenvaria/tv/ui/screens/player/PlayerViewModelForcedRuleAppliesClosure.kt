/*
 * Adapts the view model's language normalization into a plain String-to-String function.
 */
package com.zenvaria.tv.ui.screens.player

internal class PlayerViewModelForcedRuleAppliesClosure(private val viewModel: PlayerViewModel) : (String) -> String {
    override fun invoke(language: String): String = viewModel.normalizeLanguage(language)
}
