/*
 * Holds two objects, an int and a kind byte, and uses them in two unrelated ways. execute() treats
 * the objects as an uploader and a target, and schedules that target again with the stored index
 * plus one. invoke() serves as a listener-set event. Kind 0 passes the event time, media item,
 * index and listener to DefaultAnalyticsCollector.m0. Any other kind passes the reason, the old
 * and new position info and the listener to SimpleBasePlayer.D. All fields are set once in a
 * constructor.
 */
package unnamed;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.common.SimpleBasePlayer;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;

public final class PlayerEventInvoker implements ListenerSet.Event, SyncGuard.Task {
   public final int index;
   public final Object x;
   public final Object y;
   public final byte kind;

   @Override
   public final Object execute() {
      TransportUploader uploader = (TransportUploader)this.x;
      TransportTarget target = (TransportTarget)this.y;
      // Example: an instance built with index 2 schedules the target with 3; execute always
      // returns null.
      uploader.scheduler.schedule(target, this.index + 1);
      return null;
   }

   @Override
   public final void invoke(Object listener) {
      switch (this.kind) {
         case 0:
            DefaultAnalyticsCollector.m0((AnalyticsListener.EventTime)this.x, (MediaItem)this.y, this.index, (AnalyticsListener)listener);
            return;
         default:
            Player.PositionInfo oldPosition = (Player.PositionInfo)this.x;
            Player.PositionInfo newPosition = (Player.PositionInfo)this.y;
            Player.Listener playerListener = (Player.Listener)listener;
            SimpleBasePlayer.D(this.index, oldPosition, newPosition, playerListener);
      }
   }

   /**
    * Builds the kind 1 form used by invoke(), storing the reason in index.
    */
   public PlayerEventInvoker(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
      super();
      this.kind = (byte)1;
      this.index = reason;
      this.x = oldPosition;
      this.y = newPosition;
   }

   public PlayerEventInvoker(Object first, Object second, int index, byte kind) {
      super();
      this.kind = kind;
      this.x = first;
      this.y = second;
      this.index = index;
   }
}
