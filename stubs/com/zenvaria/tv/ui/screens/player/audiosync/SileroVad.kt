// Stand-in for the Silero voice activity detector (a neural network model run on the device over
// its weights file, res/raw/silero_vad_v5_16k), which no registry serves and this build does not
// hold. With no weights it hears no speech. Only the members the app calls.
package com.zenvaria.tv.ui.screens.player.audiosync

/** Tells how likely a 32 ms chunk of 16 kHz audio holds speech. */
class SileroVad(private val weights: SileroVadWeights) {
    /** The speech probability of [chunk]; with no model, none. */
    fun process(chunk: FloatArray): Float = 0f

    /** Forgets the state carried from one chunk to the next. */
    fun reset() = Unit
}
