/*
 * Wraps a SettingsFocusTracker, an item index and a shared LayoutCoordinates array into a
 * one-argument function for the settings screen. The constructor's parameter order fixes the kind:
 * tracker first gives 0, array first gives 1.
 */
package unnamed;

import androidx.compose.runtime.DisposableEffectScope;
import androidx.compose.ui.layout.LayoutCoordinates;

import com.zenvaria.tv.ui.screens.settings.SettingsFocusTracker;
import com.zenvaria.tv.ui.screens.settings.SettingsScreenKt;

import kotlin.jvm.functions.Function1;

public final class FocusLayoutCallback implements Function1 {
    public final byte kind;
    public final int index;
    public final LayoutCoordinates[] coordinates;
    public final SettingsFocusTracker tracker;

    public FocusLayoutCallback(SettingsFocusTracker settingsFocusTracker, int i, LayoutCoordinates[] layoutCoordinatesArr) {
        this.kind = (byte) 0;
        this.index = i;
        this.coordinates = layoutCoordinatesArr;
        this.tracker = settingsFocusTracker;
    }

    @Override
    public final Object invoke(Object obj) {
        // Kind 0 takes the argument as a DisposableEffectScope for registerFocusEffect, and any
        // other kind takes it as LayoutCoordinates for onItemPositioned. The array reference is
        // stored, not copied, so both calls see the same slots.
        switch (this.kind) {
            case 0:
                return SettingsScreenKt.registerFocusEffect(this.tracker, this.index, this.coordinates, (DisposableEffectScope) obj);
            default:
                return SettingsScreenKt.onItemPositioned(this.coordinates, this.tracker, this.index, (LayoutCoordinates) obj);
        }
    }

    public FocusLayoutCallback(LayoutCoordinates[] layoutCoordinatesArr, SettingsFocusTracker settingsFocusTracker, int i) {
        this.kind = (byte) 1;
        this.index = i;
        this.coordinates = layoutCoordinatesArr;
        this.tracker = settingsFocusTracker;
    }
}
