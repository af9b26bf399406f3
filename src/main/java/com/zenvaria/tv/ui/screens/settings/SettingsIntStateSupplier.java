/*
 * Reads an int-backed value with no arguments from one captured MutableIntState. The selector
 * picks the reader: 0 and 1 both read a section index, and any other value reads the content focus
 * index.
 */
package com.zenvaria.tv.ui.screens.settings;

import androidx.compose.runtime.MutableIntState;

import unnamed.ZeroArgFunction;

public final class SettingsIntStateSupplier implements ZeroArgFunction {
	public final byte selector;
	public final MutableIntState state;
	public SettingsIntStateSupplier(MutableIntState intState, byte i) {
		selector = i;
		state = intState;
	}
    @Override
    public final Object invoke() {
      switch (selector) {
		case 0 : return SettingsScreenKt$SettingsScreen$16$1.readSectionIndex(state);
		case 1 : return SettingsScreenKt$SettingsScreen$28$1.readSectionIndex(state);
		default: return SettingsScreenKt$SettingsScreen$29$1.readContentFocusIndex(state);
	}
    }
}
