/*
 * Holds no captured state, only a selector byte, so each instance stands for one stateless
 * callback out of twelve targets. invoke casts its argument to what the chosen target takes: Long
 * frame times for the frame callbacks, Offset for taps, and channels, group pages, portal entries
 * or playlist entries for the label, id and fingerprint functions.
 */
package com.zenvaria.tv.ui.screens.settings;

import androidx.compose.ui.geometry.Offset;

import com.zenvaria.tv.data.model.IptvChannel;
import com.zenvaria.tv.data.repository.IptvPlaylistEntry;
import com.zenvaria.tv.data.repository.StalkerPortalEntry;

import kotlin.jvm.functions.Function1;

import unnamed.ChannelGroupPage;

public final class SettingsSwitchFunction implements Function1 {
	public final byte selector;
	public SettingsSwitchFunction(byte i) {
		selector = i;
	}
    @Override
    public final Object invoke(Object onFrame) {
            switch (this.selector) {
                // Cases 0, 1, 4 and 5 all expect a Long, so an argument of another type fails at
                // the cast.
                case 0:
                    return KidsListApprovalDialogKt$FocusDialogItem$1$1.onFrameNanos((Long) onFrame);
                case 1:
                    return SettingsScreenKt$CatalogsSettings$3$1.onFrame((Long) onFrame);
                case 2:
                    return SettingsScreenKt$DiscordActivationModal$3$1$2$1$1.onTap((Offset) onFrame);
                case 3:
                     return SettingsScreenKt$MobileSettingsLayout$11$5$2$1.onTap((Offset) onFrame);
                case 4:
                    return SettingsScreenKt$SettingsScreen$28$1$2.onFrameNanos((Long) onFrame);
                case 5:
                     return SettingsScreenKt$SettingsScreen$29$1$2.onFrameNanos((Long) onFrame);
                case 6:
                    return SettingsViewModel$loadIptvGroupsForPlaylist$2.channelGroupLabel((IptvChannel) onFrame);
                case 7:
                    return SettingsViewModel$loadIptvGroupsForPlaylist$pagedGroups$1.pagedGroupLabel((ChannelGroupPage) onFrame);
                // Selectors 8 and 9 read two different values from the same StalkerPortalEntry, an
                // id and a fingerprint; 10 and the default branch do the same for an
                // IptvPlaylistEntry.
                case 8:
                    return SettingsViewModel$persistStalkerPortals$1.entryId((StalkerPortalEntry) onFrame);
                case 9:
                    return SettingsViewModel$persistStalkerPortals$1.fingerprintEntry((StalkerPortalEntry) onFrame);
                case 10:
                    return SettingsViewModel$saveIptvPlaylists$2.playlistEntryId((IptvPlaylistEntry) onFrame);
             // Every selector from 11 upward lands on this branch.
             default:
                    return SettingsViewModel$saveIptvPlaylists$2.fingerprintPlaylistEntry((IptvPlaylistEntry) onFrame);
            }
        }
}
