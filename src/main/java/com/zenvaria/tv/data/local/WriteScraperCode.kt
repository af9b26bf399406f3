package com.zenvaria.tv.data.local

import java.io.File

/**
 * Write scraper code to a file.
 * @param scraperId Scraper ID
 * @param code Code to write
 */
internal fun writeScraperCode(
    dir: File,
    scraperId: String,
    code: String,
) {
    val target = File(dir, "$scraperId.js")
    val base = File(dir, ".").canonicalFile
    val resolved = target.canonicalFile
    // Canonical paths resolve "..", so an id like "../x" lands outside dir and is rejected, as is
    // one resolving to dir itself.
    require(resolved != base && resolved.toPath().startsWith(base.toPath())) {
        "Invalid scraper id: $scraperId"
    }
    // Overwrites any existing file of the same id.
    target.writeText(code)
}
