package com.zenvaria.tv.data.model

/** The image address [url] when it is a non-blank http(s) address, else null. */
fun safeSportsImage(url: String?): String? {
    val trimmed = url?.trim().orEmpty()
    return trimmed.takeIf { it.startsWith("https://", ignoreCase = true) || it.startsWith("http://", ignoreCase = true) }
}
