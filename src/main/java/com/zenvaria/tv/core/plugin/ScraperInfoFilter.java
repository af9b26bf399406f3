/*
 * Wraps two PluginManagerKt predicates over ScraperInfo as one-argument functions that return a
 * boxed Boolean.
 */
package com.zenvaria.tv.core.plugin;

import com.zenvaria.tv.domain.model.ScraperInfo;

import java.util.Set;

import kotlin.jvm.functions.Function1;

public final class ScraperInfoFilter implements Function1 {
    // Selects which predicate this instance applies
    public final byte kind;
    /**
     * Must be a Set of scraper ids when kind is 0 and a String otherwise; a mismatch with kind
     * throws ClassCastException on invoke.
     */
    public final Object filterValue;

    public ScraperInfoFilter(byte b, Object obj) {
        this.kind = b;
        this.filterValue = obj;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                return Boolean.valueOf(PluginManagerKt.containsScraperId((Set) this.filterValue, (ScraperInfo) obj));
            default:
                return Boolean.valueOf(PluginManagerKt.matchesScraper((String) this.filterValue, (ScraperInfo) obj));
        }
    }
}
