/*
 * Callback for a MenuItem that passes the item and its onClick callback to one of two
 * MediaContextMenuKt helpers. Variant 0 calls clickMenuItem, and every other value calls
 * selectMenuItem.
 */
package com.zenvaria.tv.ui.components;

import unnamed.ZeroArgFunction;

// Shared lambda body; variant selects the call site it stands for.
public final class DualDispatchMenuThunk implements ZeroArgFunction {
    public final byte variant;
    public final ZeroArgFunction onClick;
    public final MenuItem menuItem;

    public DualDispatchMenuThunk(MenuItem menuItem, ZeroArgFunction onClick, byte variant) {
        this.variant = variant;
        this.menuItem = menuItem;
        this.onClick = onClick;
    }

    @Override // unnamed.ZeroArgFunction
    public final Object invoke() {
        byte variant = this.variant;
        ZeroArgFunction onClick = this.onClick;
        MenuItem menuItem = this.menuItem;
        // Any nonzero byte, negatives included, takes the default branch.
        switch (variant) {
            case 0:
                return MediaContextMenuKt.clickMenuItem(menuItem, onClick);
            default:
                return MediaContextMenuKt.selectMenuItem(menuItem, onClick);
        }
    }
}
