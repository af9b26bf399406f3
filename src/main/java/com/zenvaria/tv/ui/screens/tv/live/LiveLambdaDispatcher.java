/*
 * Serves as one shared Function1 with no captures for many call sites: the byte kind fixed at
 * construction selects one of thirty branches, the single argument is cast to the type that
 * branch's static helper expects, and the helper's result is returned as is. The kind is the only
 * state, so one instance can be reused.
 */
package com.zenvaria.tv.ui.screens.tv.live;

import androidx.compose.ui.geometry.Offset;

import com.zenvaria.tv.data.model.IptvChannel;
import com.zenvaria.tv.data.model.SportsBroadcaster;
import com.zenvaria.tv.data.model.SportsEventArtwork;

import kotlin.jvm.functions.Function1;

import unnamed.ColorStop;

/** One-argument callback without captures; the kind picks the helper and the argument type. */
public final class LiveLambdaDispatcher implements Function1 {

  /**
   * Fixed for the instance's life; values 0 to 28 name a specific branch, and every other byte
   * falls to the default.
   */
  public final byte $kind;

  public LiveLambdaDispatcher(byte kind) {
    $kind = kind;
  }

  @Override
  public Object invoke(Object value) {
    // Each cast runs before its helper, so a mismatched argument throws ClassCastException; for
    // example, kind 8 given a Long fails, because kinds 0 to 7 expect Long, 8 and 9
    // GuideSourceOption, and 12 and 28 Offset.
    switch ($kind) {
      case 0: return EpgGridKt$EpgGrid$16$1.onFrameNanos((Long) value);
      case 1: return EpgGridKt$EpgGrid$keepChannelFocus$2.ignoreFrameTime((Long) value);
      case 2: return EpgGridKt$EpgGrid$keepChannelFocus$3.ignoreFirstFrameTime((Long) value);
      case 3: return EpgGridKt$EpgGrid$keepChannelFocus$3.ignoreSecondFrameTime((Long) value);
      case 4: return EpgGridKt$EpgGrid$requestNearestProgramFocus$2.ignoreFrameTime((Long) value);
      case 5: return EpgGridKt$EpgGrid$requestNearestProgramFocus$3.onFrameNanos((Long) value);
      case 6: return FullscreenSourcesDialogKt$FullscreenSourcesDialog$1$1$1.onFrameNanos((Long) value);
      case 7: return GuideFixDialogKt$GuideFixDialog$1$1$1.onFrameNanos((Long) value);
      case 8: return GuideFixDialogKt$GuideFixDialog$prepared$2$1$1.prepareOption((GuideSourceOption) value);
      case 9: return GuideFixDialogKt$GuideFixDialog$ranked$2$1$1.rankOption((GuideSourceOption) value);
      case 10: return LiveTrackPickerKt$LiveTrackPickerOverlay$2$1.onFrameNanos((Long) value);
      case 11: return LiveTvScreenKt$FullscreenSourcesOverlay$3$1.onFrameNanos((Long) value);
      case 12: return LiveTvScreenKt$FullscreenSourcesOverlay$4$3$1$2$1.ignoreTap((Offset) value);
      case 13: return LiveTvScreenKt$LiveTvPerfMarks$2$1.onFrameNanos((Long) value);
      case 14: return LiveTvScreenKt$LiveTvPerfMarks$3$1.onFrameNanos((Long) value);
      case 15: return LiveTvScreenKt$LiveTvScreen$104$3$3$1$1.channelKey((IptvChannel) value);
      // Kind 16 is the only branch that takes a String.
      case 16: return LiveTvScreenKt$LiveTvScreen$13$1.onValue((String) value);
      // Kinds 17 to 19 share one helper class but cast to SportsEventArtwork for 17 and to
      // SportsBroadcaster for 18 and 19.
      case 17: return LiveTvScreenKt$LiveTvScreen$42$1$broadcasterKeys$1.artworkKeys((SportsEventArtwork) value);
      case 18: return LiveTvScreenKt$LiveTvScreen$42$1$broadcasterKeys$1.broadcasterKey((SportsBroadcaster) value);
      case 19: return LiveTvScreenKt$LiveTvScreen$42$1$broadcasterKeys$1.broadcasterFallbackKey((SportsBroadcaster) value);
      case 20: return LiveTvScreenKt$LiveTvScreen$48$1$1$found$1$1.matchesChannel((IptvChannel) value);
      case 21: return MultiviewPickerKt$MultiviewPicker$2$rows$2$1$1.tileLabel((MultiviewTile) value);
      case 22: return MultiviewPickerKt$MultiviewPicker$2$rows$2$1$1.channelName((EnrichedChannel) value);
      case 23: return PlaylistDropdownKt$PlaylistDropdown$6$1$1.onFrameNanos((Long) value);
      case 24: return SearchOverlayKt.resultKey((SearchResult) value);
      case 25: return SearchOverlayKt.resultLabel((SearchResult) value);
      case 26: return SearchOverlayKt$SearchOverlay$3$1$4.hasPositiveScore((ColorStop) value);
      case 27: return SearchOverlayKt$SearchOverlay$3$1$4.toSearchResult((ColorStop) value);
      case 28: return SearchOverlayKt$SearchOverlay$6$1$1.ignoreTap((Offset) value);
      // Reached by kind 29 and by any byte outside 0 to 28, negatives included, so it expects a
      // Long.
      default: return SportsGuidePaneKt$SportsGameInfo$2$1.onFrameNanos((Long) value);
    }
  }
}
