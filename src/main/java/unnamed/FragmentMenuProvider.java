/*
 * Adapts the four MenuCallbacks methods to the wrapped manager, forwarding each call and its
 * arguments unchanged to the manager's p, s, o or j; it keeps no state of its own.
 */
package unnamed;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

public final class FragmentMenuProvider implements MenuCallbacks {

    public final androidx.fragment.app.x manager;

    public FragmentMenuProvider(androidx.fragment.app.x manager) {
        this.manager = manager;
    }

    @Override // unnamed.MenuCallbacks
    public final void onMenuClosed(Menu menu) {
        this.manager.p(menu);
    }

    @Override // unnamed.MenuCallbacks
    public final void onPrepareMenu(Menu menu) {
        this.manager.s(menu);
    }

    @Override // unnamed.MenuCallbacks
    public final boolean onMenuItemSelected(MenuItem menuItem) {
        // The manager's boolean is returned as is.
        return this.manager.o(menuItem);
    }

    @Override // unnamed.MenuCallbacks
    public final void onCreateMenu(Menu menu, MenuInflater menuInflater) {
        this.manager.j(menu, menuInflater);
    }
}
