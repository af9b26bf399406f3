/*
 * Binds one SettingsViewModel to one of two one-argument callbacks. Selector 0 feeds an
 * IptvLoadProgress update to the view model, and every other value hands it a received key string.
 */
package com.zenvaria.tv.ui.screens.settings;

import com.zenvaria.tv.data.repository.IptvLoadProgress;

import kotlin.jvm.functions.Function1;

public final class SettingsViewModelFunction implements Function1 {
	public final byte selector;
	public final SettingsViewModel viewModel;
	public SettingsViewModelFunction(SettingsViewModel settingsViewModel, byte i) {
		selector = i;
		viewModel = settingsViewModel;
	}

    @Override
    public final Object invoke(Object value) {
        if (this.selector == 0) {
		    return SettingsViewModel$refreshIptv$1$1.updateLoadProgress(viewModel, (IptvLoadProgress) value);
        }else{
            return SettingsViewModel$startAiKeyServer$1.handleReceivedKey(viewModel, (String) value);
        }
    }

}
