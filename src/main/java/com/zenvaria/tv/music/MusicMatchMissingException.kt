package com.zenvaria.tv.music

import java.io.IOException

/** Thrown when no track in the user's sources plausibly matches the requested one. */
class MusicMatchMissingException(val title: String) : IOException("Not in your sources: $title")
