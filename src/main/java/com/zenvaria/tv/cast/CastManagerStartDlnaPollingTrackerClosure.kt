package com.zenvaria.tv.cast

import android.os.SystemClock

/** Reports elapsed realtime, used as the clock while polling the DLNA renderer. */
internal object CastManagerStartDlnaPollingTrackerClosure : () -> Long {
  /**
   * Elapsed realtime keeps counting through deep sleep and ignores wall-clock changes.
   */
  override fun invoke(): Long = SystemClock.elapsedRealtime()
}
