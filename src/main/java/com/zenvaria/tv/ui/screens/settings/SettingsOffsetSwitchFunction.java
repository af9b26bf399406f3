/*
 * Turns a tap Offset into a call on one captured zero-argument action. The selector chooses which
 * dialog's handler receives both the action and the Offset.
 */
package com.zenvaria.tv.ui.screens.settings;

import androidx.compose.ui.geometry.Offset;

import kotlin.jvm.functions.Function1;

import unnamed.ZeroArgFunction;

public final class SettingsOffsetSwitchFunction implements Function1 {
	public final byte selector;
	public final ZeroArgFunction action;
	public SettingsOffsetSwitchFunction(ZeroArgFunction closeKotlinlambda, byte i) {
		selector = i;
		action = closeKotlinlambda;
	}
    @Override
    public final Object invoke(Object onFrame) {
        // Only 0 and 1 select the API-key and QR overlay handlers; every other value goes to the
        // custom user-agent handler.
        switch (selector) {
            case 0: return SettingsScreenKt$AiApiKeyDialog$3$1$1$3$1$1.dismissOnTap(action, (Offset) onFrame);
            case 1: return SettingsScreenKt$AiKeyQrOverlay$3$2$1$1.closeOnTap(action, (Offset) onFrame);
             default:  return SettingsScreenKt$CustomUserAgentDialog$3$1$1$2$1$1.onTap(action, (Offset) onFrame);
        }
    }
}
