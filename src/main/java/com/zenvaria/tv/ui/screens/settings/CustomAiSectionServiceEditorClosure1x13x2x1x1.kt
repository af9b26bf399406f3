/*
 * Works as a suspend lambda over a coroutine scope, so it can be launched as is. It builds the
 * final config from the draft and the max-tokens text, calls testCustom, then stores a success
 * flag with a message and clears the testing flag.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.runtime.MutableState
import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleTranslationService
import com.zenvaria.tv.ui.screens.player.subtitles.ai.CustomAiConfig
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

// Runs a test translation with the edited service config and stores the outcome in the test state.
internal class CustomAiSectionServiceEditorClosure1x13x2x1x1(
    private val service: SubtitleTranslationService,
    private val targetLanguageName: String,
    private val draft: MutableState<CustomAiConfig>,
    private val maxTokensText: MutableState<String>,
    private val testState: MutableState<Pair<Boolean, String>?>,
    private val testing: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val config = serviceEditorFinalDraft(draft, maxTokensText)
            // A blank target language name falls back to "English".
            val result = service.testCustom(
                config,
                targetLanguageName.ifBlank { "English" }
            )
            serviceEditorSetTestState(
                testState,
                if (result.success) {
                    // On success the message is the first returned line, or empty text if no line
                    // came back.
                    Pair(true, result.lines.firstOrNull() ?: "")
                } else {
                    Pair(false, result.errorMessage ?: "")
                }
            )
        } catch (error: CancellationException) {
            // Cancellation is rethrown so the coroutine stops instead of recording a failure, and
            // the finally block still clears the testing flag.
            throw error
        } catch (_: Exception) {
            // Any other exception, including one from building the config, is stored as a failure
            // with empty text.
            serviceEditorSetTestState(
                testState,
                Pair(false, "")
            )
        } finally {
            serviceEditorSetTesting(testing, false)
        }
    }
}
