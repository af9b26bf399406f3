/*
 * Coroutine body that reads the app language state once and sets it as the media repository's
 * content language.
 */
package com.zenvaria.tv

import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

internal class MainActivityOnCreateClosure4x2x1(
    private val activity: MainActivity,
    private val appLanguageState: State<String>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.mediaRepository.get().setContentLanguage(appLanguageState.value)
    }
}
