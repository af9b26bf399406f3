/*
 * Cleanup for a disposable effect: on dispose it stops the phone-input server if there is one,
 * ignoring any failure, and then clears the held URL.
 */
package com.zenvaria.tv.ui.components

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import com.zenvaria.tv.server.PhoneInputServer

class PhoneInputQrPhoneInputPanelFJfuzF0LambdaInlinedOnDisposeClosure5x0x1(
    private val effectScope: DisposableEffectScope,
    private val server: PhoneInputServer?,
    private val urlState: MutableState<String?>
) : DisposableEffectResult {
    override fun dispose() {
        runCatching { server?.stop() }
        urlState.value = null
    }
}
