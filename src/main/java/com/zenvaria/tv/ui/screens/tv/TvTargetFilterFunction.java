/*
 * Checks a String id against a captured target whose type depends on the selector: 0 expects a
 * LinkedHashSet, any other value a TvViewModel.
 */
package com.zenvaria.tv.ui.screens.tv;

import java.util.LinkedHashSet;

import kotlin.jvm.functions.Function1;

public final class TvTargetFilterFunction implements Function1 {
	public final byte selector;
	public final Object target;
	public TvTargetFilterFunction(byte i, Object o) {
		selector = i;
		target = o;
	}
    @Override
    public final Object invoke(Object onDispose) {
		// Both branches box the helper's result with Boolean.valueOf; a target of the wrong type
		// fails at the cast.
		if((selector !=0)) {
            return Boolean.valueOf(TvViewModel$prefetchVisibleCategoryEpg$1.hasUsefulGuideDataFor((TvViewModel) target, (String) onDispose));
        } else{
            return Boolean.valueOf(TvViewModel$prefetchVisibleCategoryEpg$1.containsLinkedSetId((LinkedHashSet) target, (String) onDispose));
        }
    }
}
