/*
 * Result object for a disposable effect. The kind byte is recorded at construction, and dispose
 * does the same nothing for every kind value.
 */
package unnamed;

import androidx.compose.runtime.DisposableEffectResult;

public final class DisposableEffectHolder implements DisposableEffectResult {
    public final byte kind;

    public DisposableEffectHolder(byte b) {
        this.kind = b;
    }

    @Override // androidx.compose.runtime.DisposableEffectResult
    public final void dispose() {
        // No variant has anything to release.
    }

    private final void cancelPending() {
    }

    private final void clearObservers() {
    }

    private final void resetState() {
    }
}
