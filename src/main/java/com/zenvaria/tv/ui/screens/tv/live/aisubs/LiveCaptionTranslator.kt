package com.zenvaria.tv.ui.screens.tv.live.aisubs

/** Translates a sentence into the target language. */
interface LiveCaptionTranslator {
    /**
     * The rtl flag is passed through together with the target language name.
     */
    suspend fun translate(
        sentence: CaptionSentence,
        targetLanguageName: String,
        rtl: Boolean,
    ): LiveEngineResult
}
