/*
 * Runs as a placement lambda: it keeps three measured Placeables, a HudBarPlacement and a y
 * position, and when invoked with a Placeable.PlacementScope it passes them all, scope last, to
 * one static placement helper and returns its result.
 */
package com.zenvaria.tv.ui.screens.tv.live;

import androidx.compose.ui.layout.Placeable;

import kotlin.jvm.functions.Function1;

public final class HudBarPlacementBlock implements Function1 {

  public final Placeable barPlaceable;
  public final HudBarPlacement placement;
  public final Placeable leftPlaceable;
  public final Placeable rightPlaceable;
  public final int yPosition;

  public HudBarPlacementBlock(Placeable barPlaceable, HudBarPlacement placement,
      Placeable leftPlaceable, Placeable rightPlaceable, int yPosition) {
    this.barPlaceable = barPlaceable;
    this.placement = placement;
    this.leftPlaceable = leftPlaceable;
    this.rightPlaceable = rightPlaceable;
    this.yPosition = yPosition;
  }

  @Override
  public Object invoke(Object value) {
    // The argument must be a Placeable.PlacementScope, or this cast throws ClassCastException.
    Placeable.PlacementScope $this$layout = (Placeable.PlacementScope) value;
    return FullscreenHudKt$HudControlBar$1$1.placeItems(
        barPlaceable, placement, leftPlaceable, rightPlaceable, yPosition, $this$layout);
  }
}
