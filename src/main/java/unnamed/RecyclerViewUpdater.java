package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import java.util.WeakHashMap;

public final class RecyclerViewUpdater extends AdapterObserver {
   public final RecyclerView recyclerView;

   public RecyclerViewUpdater(RecyclerView recyclerView) {
      this.recyclerView = recyclerView;
   }

   /**
    * Runs the pending update on the next animation frame when both flags are set, otherwise marks
    * the view and requests a full layout.
    */
   public final void runLayoutUpdate() {
      int[] attrs = RecyclerView.Z0;
      RecyclerView view = this.recyclerView;
      // Post the pending update on the next frame when both flags are set; otherwise fall back to a layout pass.
      if (view.T && view.S) {
         PendingUpdateRunnable update = view.H;
         WeakHashMap map = ViewCompatHelper.weakMap;
         view.postOnAnimation(update);
      } else {
         view.d0 = true;
         view.requestLayout();
      }
   }
}
