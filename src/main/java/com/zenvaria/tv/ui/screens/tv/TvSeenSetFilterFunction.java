/*
 * Checks a String id against one captured HashSet during visible-category EPG prefetch. Selector 0
 * uses the plain membership check, and any other value uses the favourite-id check, both on the
 * same set.
 */
package com.zenvaria.tv.ui.screens.tv;

import java.util.HashSet;

import kotlin.jvm.functions.Function1;

public final class TvSeenSetFilterFunction implements Function1 {
	public final byte selector;
	public final HashSet set;
	public TvSeenSetFilterFunction(HashSet hashSet, byte i) {
		selector = i;
		set = hashSet;
	}
    @Override
    public final Object invoke(Object onDispose) {
        if ( selector !=  0) {
           return TvViewModel$prefetchVisibleCategoryEpg$1.containsFavoriteId(set, (String) onDispose);
        } else {
            return TvViewModel$prefetchVisibleCategoryEpg$1.containsIdInSet(set, (String) onDispose);
        }
        
    }

}
