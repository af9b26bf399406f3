package com.zenvaria.tv.ui.screens.watchlist.calendar;

import androidx.compose.ui.geometry.Offset;

import kotlin.jvm.functions.Function1;

/**
 * Shared {@code Function1} for the calendar pane: kinds 0 and 1 take a tap
 * {@link Offset}, the others take a {@code Long}.
 */
public final class CalendarOffsetCallback implements Function1 {
    public final byte kind;

    public CalendarOffsetCallback(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object o) {
        // Kinds 0 and 1 take an Offset; every other kind takes a Long frame time, and a mismatched
        // argument throws ClassCastException.
        switch (kind) {
            case 0:
                return LibraryCalendarPaneKt$LibraryCalendarPane$6$2$2$1.ignoreTap(
                        (Offset) o);
            case 1:
                return LibraryCalendarPaneKt$LibraryCalendarPane$6$2$3$1.ignoreTap(
                        (Offset) o);
            default:
                return LibraryCalendarPaneKt$LibraryCalendarPane$openSelectedDay$1$1$1.onFrameNanos(
                        (Long) o);
        }
    }
}
