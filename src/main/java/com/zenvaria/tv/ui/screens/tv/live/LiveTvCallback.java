package com.zenvaria.tv.ui.screens.tv.live;

import androidx.compose.runtime.MutableState;

import com.zenvaria.tv.data.model.SportsReminder;

import java.util.List;

import kotlin.jvm.functions.Function1;

import unnamed.ColorStop;

/**
 * Shared {@code Function1} that dispatches to one of the live TV lambdas by kind.
 *
 * Kind byte:
 *   0 = LiveTvScreenKt$LiveTvScreen$46$1  (state + ColorStop)
 *   other = SportsReminderBannerKt$SportsReminderHost$finish$1  (reminder + list)
 */
public final class LiveTvCallback implements Function1 {
    public final byte kind;
    public final Object captured;

    public LiveTvCallback(byte kind, Object captured) {
        this.kind = kind;
        this.captured = captured;
    }

    @Override
    public final Object invoke(Object o) {
        // Any kind other than 0 takes the reminder branch, so a new kind needs its own case added
        // before the default.
        switch (kind) {
            case 0:
                // The casts fail with ClassCastException if the captured value or argument does
                // not match the kind chosen at construction.
                return LiveTvScreenKt$LiveTvScreen$46$1.updateState(
                        (MutableState) captured,
                        (ColorStop) o);
            default:
                return SportsReminderBannerKt$SportsReminderHost$finish$1
                        .markMatchingReminder((SportsReminder) captured, (List) o);
        }
    }
}
