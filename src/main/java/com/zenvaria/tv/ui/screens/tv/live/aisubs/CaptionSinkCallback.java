package com.zenvaria.tv.ui.screens.tv.live.aisubs;

import kotlin.jvm.functions.Function1;

/**
 * Shared {@code Function1<CaptionSentence, ?>} that dispatches to one of the
 * {@link LiveSpeechPipeline.CaptionSink} callbacks by kind.
 *
 * Kind byte:
 *   0 = emitAssembledCaption path
 *   other = emitCueCaption path
 */
public final class CaptionSinkCallback implements Function1 {
    /**
     * The sink and the pipeline are both passed through unchanged to whichever static emitter the
     * kind selects.
     */
    public final LiveSpeechPipeline.CaptionSink sink;
    public final LiveSpeechPipeline captionSink;
    public final byte kind;

    public CaptionSinkCallback(
            LiveSpeechPipeline.CaptionSink sink,
            LiveSpeechPipeline captionSink,
            byte kind) {
        this.sink = sink;
        this.captionSink = captionSink;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object o) {
        // Any kind other than 0 falls to the cue path; the argument must be a CaptionSentence for
        // both kinds or the cast throws.
        switch (kind) {
            case 0:
                return LiveSpeechPipeline.CaptionSink.emitAssembledCaption(sink, captionSink, (CaptionSentence) o);
            default:
                return LiveSpeechPipeline.CaptionSink.emitCueCaption(sink, captionSink, (CaptionSentence) o);
        }
    }
}
