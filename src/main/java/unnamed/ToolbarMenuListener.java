/*
 * Forwards each toolbar menu click to the owner's action bar window callback as
 * onMenuItemSelected, with 0 as the first argument, and returns that call's result.
 */
package unnamed;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

public final class ToolbarMenuListener implements Toolbar.OnMenuItemClickListener {
    public final ToolbarMenuOwner owner;

    public ToolbarMenuListener(ToolbarMenuOwner this$0) {
        this.owner = this$0;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        return this.owner.actionBar.windowCallback.onMenuItemSelected(0, item);
    }
}
