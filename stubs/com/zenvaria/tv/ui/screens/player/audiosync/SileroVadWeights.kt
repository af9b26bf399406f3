// Stand-in for the weights of the Silero voice activity detector (a neural network model that no
// registry serves and this build does not hold). Reading them fails, so the live speech pipeline
// stays without a detector and listens to nothing. Only the members the app calls.
package com.zenvaria.tv.ui.screens.player.audiosync

import java.io.InputStream

/** The detector's model weights. */
class SileroVadWeights private constructor() {
    companion object {
        /** Reads the weights from [input]; the model format is not known here. */
        fun read(input: InputStream): SileroVadWeights =
            throw UnsupportedOperationException("the Silero VAD model is not part of this build")
    }
}
