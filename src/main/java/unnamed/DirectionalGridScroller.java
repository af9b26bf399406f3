/*
 * Gives the direction toward a target position in a grid layout as a unit vector on the layout's
 * axis, measured against the first attached child.
 */
package unnamed;

import android.graphics.PointF;

public final class DirectionalGridScroller extends GridScrollerBase {
   public final GridLayoutController manager;

   @Override
   public PointF scrollVectorFor(int position) {
      // With no attached children there is nothing to compare against, so null is returned.
      if (this.host.layout.getChildCount() == 0) {
         return null;
      } else {
         GridLayoutController manager = this.manager;
         int firstPosition = androidx.recyclerview.widget.g.L(manager.childAt(0));
         byte direction;
         // flag 0x40000 reverses which side of the first child counts as backwards
         if ((manager.flags & 262144) != 0) {
            if (position > firstPosition) {
               direction = -1;
            } else {
               direction = 1;
            }
         } else if (position < firstPosition) {
            direction = -1;
         } else {
            direction = 1;
         }

         // For example, with the first child at 10 and a target of 4, a clear flag gives -1, so a
         // vertical layout returns (0, -1). With the flag set, the same target gives +1. A target
         // equal to the first position gives +1 either way.
         if (!manager.vertical) {
            return new PointF((float)direction, 0.0F);
         } else {
            return new PointF(0.0F, (float)direction);
         }
      }
   }

   public DirectionalGridScroller(GridLayoutController manager) {
      super(manager);
      this.manager = manager;
   }
}
