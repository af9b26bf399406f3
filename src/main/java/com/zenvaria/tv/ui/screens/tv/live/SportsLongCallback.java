/*
 * A Function1 with no captures that casts its one argument to Long and passes it to one of
 * fourteen static helpers picked by the byte kind, returning that helper's result unchanged.
 */
package com.zenvaria.tv.ui.screens.tv.live;

import kotlin.jvm.functions.Function1;

public final class SportsLongCallback implements Function1 {

  /**
   * Set once in the constructor; 0 to 12 select named branches, and every other byte selects the
   * default.
   */
  public final byte $kind;

  public SportsLongCallback(byte kind) {
    $kind = kind;
  }

  @Override
  public Object invoke(Object value) {
    // The cast happens before the switch, so a non-Long argument throws ClassCastException
    // whatever the kind.
    Long it = (Long) value;
    switch ($kind) {
      case 0: return SportsGuidePaneKt$SportsGuidePane$12$1.skipFrame(it);
      case 1: return SportsGuidePaneKt$SportsGuidePane$12$1.idleFrame(it);
      case 2: return SportsGuidePaneKt$SportsGuidePane$15$11$2$1.skipFrame(it);
      case 3: return SportsGuidePaneKt$SportsGuidePane$15$11$2$1.idleFrame(it);
      case 4: return SportsGuidePaneKt$SportsGuidePane$15$9$1.ignoreFrameTimeNanos(it);
      case 5: return SportsGuidePaneKt$SportsGuidePane$15$9$1.ignoreFrameNanos(it);
      case 6: return SportsGuidePaneKt$SportsGuidePane$moveTo$1.ignoreFrameNanosAlt(it);
      case 7: return SportsGuidePaneKt$SportsGuidePane$moveTo$1$1.ignoreFrameNanos(it);
      case 8: return SportsGuidePaneKt$SportsGuidePane$moveTo$1$1.ignoreFrameTime(it);
      case 9: return SportsGuidePaneKt$SportsGuidePane$moveTo$1.ignoreFrameNanos(it);
      case 10: return SportsGuideStyleKt$SportsPickerDialog$1$2$1.onFrameNanosFirst(it);
      case 11: return SportsGuideStyleKt$SportsPickerDialog$1$2$1.onFrameNanosSecond(it);
      case 12: return SportsTeamPageDialogKt$SportsTeamPagesDialog$1$3$1.frameFirst(it);
      // Taken by kind 13 and by any byte outside 0 to 12.
      default: return SportsTeamPageDialogKt$SportsTeamPagesDialog$1$3$1.frameSecond(it);
    }
  }
}
