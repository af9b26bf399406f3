/*
 * Forwards a Throwable to SeekPreviewFrameProvider$extractWithMedia3$2.causeOf and returns its
 * result; an argument that is not a Throwable fails the cast.
 */
package com.zenvaria.tv.ui.screens.player.preview;

import kotlin.jvm.functions.Function1;

public final class ExtractErrorHandler implements Function1 {
    @Override
    public final Object invoke(Object p1) { return SeekPreviewFrameProvider$extractWithMedia3$2.causeOf((Throwable) p1); }
}
