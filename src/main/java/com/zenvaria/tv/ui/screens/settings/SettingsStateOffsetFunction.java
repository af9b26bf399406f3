/*
 * Handles a tap for one of two text-entry dialogs by passing the captured MutableState, the
 * captured callback and the tap Offset to the chosen handler.
 */
package com.zenvaria.tv.ui.screens.settings;

import androidx.compose.runtime.MutableState;
import androidx.compose.ui.geometry.Offset;

import kotlin.jvm.functions.Function1;

public final class SettingsStateOffsetFunction implements Function1 {
	public final byte selector;
	public final Function1 callback;
	public final MutableState arg;
	public SettingsStateOffsetFunction(Function1 function1, MutableState s, byte i) {
		selector = i;
		callback = function1;
		arg = s;
	}
    @Override
    public final Object invoke(Object onFrame) {
         // Only selector 0 reaches the API-key save handler; every nonzero value goes to the
         // user-agent dialog handler.
         if (this.selector != 0) {
             return SettingsScreenKt$CustomUserAgentDialog$3$1$1$2$2$1.onTap(arg, callback, (Offset) onFrame);
         } else {
            return SettingsScreenKt$AiApiKeyDialog$3$1$1$3$2$1.saveOnTap(arg, callback, (Offset) onFrame);
        }
    }
}
