/*
 * Wraps one captured string as a one-argument check used while loading IPTV groups for a playlist.
 * Selector 0 checks an IptvChannel against the string, and any other selector checks a
 * ChannelGroupPage.
 */
package com.zenvaria.tv.ui.screens.settings;

import com.zenvaria.tv.data.model.IptvChannel;

import kotlin.jvm.functions.Function1;

import unnamed.ChannelGroupPage;

public final class SettingsStringFilterFunction implements Function1 {
	public final byte selector;
	public final String s;
	public SettingsStringFilterFunction(String text, byte i) {
		selector = i;
		s = text;
	}
    @Override
    public final Object invoke(Object onFrame) {
        switch (selector) {
            case 0: return SettingsViewModel$loadIptvGroupsForPlaylist$2.channelIdHasPrefix(s, (IptvChannel) onFrame);
             default:  return SettingsViewModel$loadIptvGroupsForPlaylist$pagedGroups$1.playlistHasChannels(s, (ChannelGroupPage) onFrame);
        }
    }
}
