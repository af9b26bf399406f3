package unnamed;

import java.util.List;

/**
 * Adds and removes one listener from a shared list in step with lifecycle events.
 */
public final class LifecycleListObserver implements LifecycleStateObserver {
   public final List activeList;
   public final boolean paligroupValue;
   public final TrackedListener android;

   // keeps the listener in the list while started, or always when the flag is set
   @Override
   public void onStateChanged(LifecycleSource source, LifecycleEvent event) {
      // When the flag is set, any event re-adds the listener if it is missing from the list.
      if (this.paligroupValue && !this.activeList.contains(this.android)) {
         this.activeList.add(this.android);
      }

      // The contains check keeps the listener from being added twice.
      if (event == LifecycleEvent.ON_START && !this.activeList.contains(this.android)) {
         this.activeList.add(this.android);
      }

      // Stop removes the listener unless the flag is set.
      if (event == LifecycleEvent.ON_STOP && !this.paligroupValue) {
         this.activeList.remove(this.android);
      }

   }

   public LifecycleListObserver(TrackedListener listener, List activeList, boolean alwaysActive) {
      this.paligroupValue = alwaysActive;
      this.activeList = activeList;
      this.android = listener;
   }
}
