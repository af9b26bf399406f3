/*
 * Lists the kinds of playback indicator: play, pause and seeking.
 */
package com.zenvaria.tv.ui.components

private enum class IndicatorType {
    PLAY, PAUSE, SEEK_BACK, SEEK_FORWARD
}
