/*
 * Forwards a Long argument to one of two static helpers picked by the kind byte. Nothing else is
 * captured, so both branches see only the argument.
 */
package androidx.compose.foundation.text.input.internal;

import kotlin.jvm.functions.Function1;

public final class a implements Function1 {
    // Selects which lambda body invoke runs.
    public final byte i;

    public a(byte kind) {
        this.i = kind;
    }

    @Override
    public final Object invoke(Object value) {
        byte kind = this.i;
        Long time = (Long) value;
        switch (kind) {
            case 0:
                return AndroidLegacyPlatformTextInputServiceAdapter$startInput$2$1$1.b(time);
            default:
                return AndroidTextInputSession_androidKt$platformSpecificTextInputSession$3$2$1.b(time);
        }
    }
}
