/*
 * Undoes a registration when a composable disposable effect leaves the composition, with kind
 * choosing which registration. Kind 0 removes an observer from a stack entry's registry, kind 1
 * removes one from a lifecycle, and any other kind releases every entry of a list held in a State.
 */
package unnamed;

import androidx.compose.runtime.DisposableEffectResult;
import androidx.compose.runtime.State;

import java.util.List;

public final class EffectDisposer implements DisposableEffectResult {
    public final byte kind;
    public final Object owner;
    public final Object observer;

    public EffectDisposer(Object obj, Object obj2, byte b) {
        this.kind = b;
        this.owner = obj;
        this.observer = obj2;
    }

    @Override // androidx.compose.runtime.DisposableEffectResult
    public final void dispose() {
        byte b = this.kind;
        Object obj = this.observer;
        Object obj2 = this.owner;
        switch (b) {
            case 0:
                ((StackEntry) obj2).registry.removeObserver((StackEntryObserver) obj);
                return;
            case 1:
                ((wu3) obj2).getLifecycle().removeObserver((LifecycleEffectObserver) obj);
                return;
            default:
                // The list is read when dispose runs, so entries added after the effect started
                // are released too; an empty list releases nothing.
                for (StackEntry entry : (List<StackEntry>) ((State) obj2).getValue()) {
                    ((EntryStateOwner) obj).state().release(entry);
                }
                return;
        }
    }
}
