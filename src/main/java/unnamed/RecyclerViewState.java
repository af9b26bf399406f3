/*
 * Mutable holder for a RecyclerView plus an active flag, a start, an end and an offset.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerViewState {
    public boolean active;
    public int start;
    public int end;
    public RecyclerView recyclerView;
    public int offset;
}
