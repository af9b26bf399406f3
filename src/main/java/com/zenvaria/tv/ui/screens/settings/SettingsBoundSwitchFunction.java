/*
 * Packs one of three two-argument callbacks into a single Function1. The constructor stores a
 * selector byte and two captured values. invoke picks the target by selector and casts the
 * captured values and the runtime argument to the types that target takes.
 */
package com.zenvaria.tv.ui.screens.settings;

import androidx.compose.ui.geometry.Offset;

import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleAiModel;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import unnamed.ResultCallback;

public final class SettingsBoundSwitchFunction implements Function1 {
	public final byte selector;
	public final Object v;
	public final Object obj;
	public SettingsBoundSwitchFunction(Object function1, Object argument, byte i) {
		selector = i;
		v = function1;
		obj = argument;
	}
    @Override
    public final Object invoke(Object onFrame) {
        // Any selector other than 0 or 1 falls through to the IPTV load-job branch rather than
        // being rejected.
        switch (selector) {
            case 0: return SettingsPreferenceWriter$save$2$1.applyStateUpdate((Function2) v, obj, (SettingsUiState) onFrame);
            case 1: return SettingsScreenKt$AiModelDialog$2$1$1$1$1$1.selectModelOnTap((Function1) v, (SubtitleAiModel) obj, (Offset) onFrame);
            default:  return SettingsViewModel$refreshIptv$1.clearIptvLoadJob((SettingsViewModel) v, (ResultCallback) obj, (Throwable) onFrame);
        }
    }
}
