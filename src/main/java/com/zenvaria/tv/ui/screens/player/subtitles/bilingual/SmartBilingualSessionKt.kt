/*
 * Allows AI for automatic calibration only with AI enabled, a ready key and no live audio, and
 * only when neither the current nor the persisted generation mode is MERGE.
 */
@file:JvmName("SmartBilingualSessionKt")

package com.zenvaria.tv.ui.screens.player.subtitles.bilingual

internal fun automaticCalibrationAiAllowed(
    generationMode: BilingualGenerationMode,
    persistedMode: BilingualGenerationMode,
    aiEnabled: Boolean,
    keyReady: Boolean,
    liveAudio: Boolean,
): Boolean =
    aiEnabled &&
        keyReady &&
        !liveAudio &&
        generationMode != BilingualGenerationMode.MERGE &&
        persistedMode != BilingualGenerationMode.MERGE
