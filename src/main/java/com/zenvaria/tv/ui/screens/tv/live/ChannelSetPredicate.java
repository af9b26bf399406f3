/*
 * Turns a captured set plus one IptvChannel argument into a call to one of two static helpers and
 * returns that helper's result.
 */
package com.zenvaria.tv.ui.screens.tv.live;

import com.zenvaria.tv.data.model.IptvChannel;

import java.util.Set;

import kotlin.jvm.functions.Function1;

/** Channel predicate over a captured set; the kind picks the helper. */
public final class ChannelSetPredicate implements Function1 {

  public final byte $kind;
  public final Set channelIds;

  public ChannelSetPredicate(Set channelIds, byte kind) {
    $kind = kind;
    this.channelIds = channelIds;
  }

  @Override
  public Object invoke(Object value) {
    // An argument that is not an IptvChannel throws ClassCastException here, before either helper
    // runs; kind 0 then selects containsChannel and any other kind selects matchesChannelSet.
    IptvChannel it = (IptvChannel) value;
    switch ($kind) {
      case 0: return LiveTvScreenKt$LiveTvScreen$104$3$3$1$1.containsChannel(channelIds, it);
      default: return LiveTvScreenKt$LiveTvScreen$104$3$3$1$1.matchesChannelSet(channelIds, it);
    }
  }
}
