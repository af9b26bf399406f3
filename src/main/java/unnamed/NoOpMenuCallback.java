/*
 * Menu callback that ignores b notifications and returns false from c for every menu.
 */
package unnamed;

public final class NoOpMenuCallback implements androidx.appcompat.view.menu.j.a {
    @Override
    public final void b(OptionsMenu menu, boolean allMenusAreClosing) {
    }

    @Override
    public final boolean c(OptionsMenu menu) {
        return false;
    }
}
