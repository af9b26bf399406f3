/*
 * Adapts CastDeviceChooserKt.getTargetKey into a one-argument function by casting each input to
 * CastTarget.
 */
package com.zenvaria.tv.cast;

import kotlin.jvm.functions.Function1;

public final class CastTargetMapper implements Function1 {
    @Override
    public final Object invoke(Object obj) {
        return CastDeviceChooserKt.getTargetKey((CastTarget) obj);
    }
}
