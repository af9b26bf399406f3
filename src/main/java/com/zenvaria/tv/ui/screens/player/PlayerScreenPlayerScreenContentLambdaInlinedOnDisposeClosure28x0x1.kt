/*
 * Disposal result that disconnects the shared Discord RPC manager when its effect leaves
 * composition.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.runtime.DisposableEffectResult
import com.zenvaria.tv.ui.screens.details.discord.DiscordRpcManager

class PlayerScreenPlayerScreenContentLambdaInlinedOnDisposeClosure28x0x1 : DisposableEffectResult {
    override fun dispose() {
        DiscordRpcManager.disconnect()
    }
}
