/*
 * Defers a read on one captured object: invoke casts it to LazyListState for kinds 0 to 2 or to
 * State for any other kind, then returns what the chosen static helper computes.
 */
package com.zenvaria.tv.ui.screens.tv.live;

import androidx.compose.foundation.lazy.LazyListState;
import androidx.compose.runtime.State;

import unnamed.ZeroArgFunction;

/** Zero-argument callback over one captured value; the kind picks the helper and the cast. */
public final class StateThunk implements ZeroArgFunction {

  public final byte $kind;
  public final Object target;

  /**
   * In this constructor the kind comes first in the parameter list, before the captured target.
   */
  public StateThunk(byte kind, Object target) {
    $kind = kind;
    this.target = target;
  }

  @Override
  public Object invoke() {
    switch ($kind) {
      case 0: return EpgGridKt$EpgGrid$20$1.visibleIndexRange((LazyListState) target);
      case 1: return EpgGridKt$EpgGrid$21$1.visibleIndexRange((LazyListState) target);
      case 2: return MobileChannelListKt$MobileChannelList$1$1.getVisibleIndexRange((LazyListState) target);
      default: return LiveTvScreenKt$LiveTvScreen$awaitSportsWorkSlot$2.readState((State) target);
    }
  }
}
