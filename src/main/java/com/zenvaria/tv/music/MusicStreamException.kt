package com.zenvaria.tv.music

import java.io.IOException

/**
 * Request-side failure while preparing the music stream; the message is the encoded [problem].
 */
class MusicStreamException(
    val problem: MusicPlaybackProblem,
    cause: Throwable,
) : IOException(problem.encode(), cause)
