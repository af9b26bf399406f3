/*
 * Zero-argument callback bound to a filter-actions receiver and an action string. Kind 0 selects
 * that filter value, any other kind deselects it, and each call returns whatever the spec function
 * returns.
 */
package unnamed;

import com.zenvaria.tv.ui.screens.search.DiscoverFilterActions;
import com.zenvaria.tv.ui.screens.search.DiscoverFilterSpecsKt;

public final class DiscoverFilterAction2 implements ZeroArgFunction {

    public final byte kind;
    public final DiscoverFilterActions receiver;
    public final String action;

    public DiscoverFilterAction2(DiscoverFilterActions receiver, String action, byte kind) {
        this.kind = kind;
        this.receiver = receiver;
        this.action = action;
    }

    @Override
    public final Object invoke() {
        byte b = this.kind;
        return switch (b) {
            case 0 -> DiscoverFilterSpecsKt.selectFilterValue(this.receiver, this.action);
            default -> DiscoverFilterSpecsKt.deselectFilterValue(this.receiver, this.action);
        };
    }
}
