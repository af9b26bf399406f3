/*
 * Defers a check on a captured Function2, an int index and a ProgramPlacement until invoke, which
 * passes all three to an EpgGridKt helper.
 */
package com.zenvaria.tv.ui.screens.tv.live;

import kotlin.jvm.functions.Function2;

import unnamed.ZeroArgFunction;

/** Boolean check over a captured function, index and program placement, picked by kind. */
public final class EpgPlacementPredicate implements ZeroArgFunction {

  public final byte $kind;
  public final Function2 function;
  public final int index;
  public final ProgramPlacement placement;

  public EpgPlacementPredicate(Function2 function, int index, ProgramPlacement placement, byte kind) {
    $kind = kind;
    this.function = function;
    this.index = index;
    this.placement = placement;
  }

  @Override
  public Object invoke() {
    // Kind 0 calls isPlacementMatch; every other byte calls isPlacementAllowed.
    switch ($kind) {
      case 0: return EpgGridKt.isPlacementMatch(function, index, placement);
      default: return EpgGridKt.isPlacementAllowed(function, index, placement);
    }
  }
}
