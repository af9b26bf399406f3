/*
 * Dispatches one argument to a TvViewModel EPG helper chosen by selector. The helpers are a
 * channel-id lookup for cached now/next data, two non-blank checks on id strings for backfill, and
 * a progress logger for the backfill snapshot.
 */
package com.zenvaria.tv.ui.screens.tv;

import com.zenvaria.tv.data.model.IptvChannel;
import com.zenvaria.tv.data.repository.IptvLoadProgress;

import kotlin.jvm.functions.Function1;

public final class TvEpgDispatchFunction implements Function1 {
	public final byte selector;
	public TvEpgDispatchFunction(byte i) {
		selector = i;
	}

    @Override
    public final Object invoke(Object onDispose) {
        Object obj;
        switch (this.selector) {
			case 0:
	                obj = TvViewModel$refresh$1$1$1$2$cachedNowNext$1.channelId((IptvChannel) onDispose);
				break;
			case 1:
				obj = TvViewModel$startCompleteEpgBackfill$2$1.isNonBlankChannelId((String) onDispose);
				break;
	        case 2:
				obj = TvViewModel$startCompleteEpgBackfill$2$1.isNonBlankEpgChannelId((String) onDispose);
				break;
			// Case 3 and every unknown selector share this branch, so values above 3 still log
			// progress.
			case 3:
			default:
				obj = TvViewModel$startCompleteEpgBackfill$2$snapshot$1.logProgress((IptvLoadProgress) onDispose);
				break;
		}
		return obj;
    }

}
