package com.zenvaria.tv.ui.screens.tv.live.aisubs

/**
 * One detected speech window: the 16 kHz [pcm16k] samples plus its timeline position
 * ([startUs]/[endUs]).
 */
class SpeechSegment(val startUs: Long, val endUs: Long, val pcm16k: FloatArray)
