/*
 * Loads a CustomAiConfigStore from the context on the IO dispatcher and publishes it as the
 * produced state value, which keeps construction off the calling thread.
 */
package com.zenvaria.tv.ui.screens.settings

import android.content.Context
import androidx.compose.runtime.ProduceStateScope
import com.zenvaria.tv.ui.screens.player.subtitles.ai.CustomAiConfigStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Produces the custom AI config store, loading it on the IO dispatcher. */
internal class SettingsScreenMobileSettingsSubPageCustomAiStoreClosure25x10x2x1(
    private val context: Context,
) : suspend (ProduceStateScope<CustomAiConfigStore>) -> Unit {
    override suspend fun invoke(scope: ProduceStateScope<CustomAiConfigStore>) {
        // The assignment runs after withContext returns, back on the producer's own context.
        scope.value = withContext(Dispatchers.IO) {
            CustomAiConfigStore.from(context)
        }
    }
}
