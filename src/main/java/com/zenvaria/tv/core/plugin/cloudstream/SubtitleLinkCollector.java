/*
 * Adapts the ExternalExtensionRunnerKt add callbacks to one-argument functions that all append
 * into the same list, so subtitle files and extractor links passed in land together in collected.
 */
package com.zenvaria.tv.core.plugin.cloudstream;

import com.lagradost.cloudstream3.SubtitleFile;
import com.lagradost.cloudstream3.utils.ExtractorLink;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class SubtitleLinkCollector implements Function1 {
    // Selects which collector callback this instance forwards to
    public final byte kind;
    public final List collected;

    public SubtitleLinkCollector(List list, byte b) {
        this.kind = b;
        this.collected = list;
    }

    @Override
    public final Object invoke(Object obj) {
        // Kinds 0 and 2 expect a SubtitleFile; 1 and any other value expect an ExtractorLink, and
        // an argument of the wrong type throws ClassCastException.
        switch (this.kind) {
            case 0:
                return ExternalExtensionRunnerKt.addSubtitle(this.collected, (SubtitleFile) obj);
            case 1:
                return ExternalExtensionRunnerKt.addLink(this.collected, (ExtractorLink) obj);
            case 2:
                return ExternalExtensionRunnerKt.addSubtitle(this.collected, (SubtitleFile) obj);
            default:
                return ExternalExtensionRunnerKt.addLink(this.collected, (ExtractorLink) obj);
        }
    }
}
