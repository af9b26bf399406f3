/*
 * Comparator that orders files by last-modified time, oldest first.
 */
package com.zenvaria.tv.ui.screens.player

import java.io.File
import java.util.Comparator

/** Orders files by last-modified time, oldest first. */
class PlayerViewModelLocalizeSubtitleLambdaInlinedSortedByClosure0x1 : Comparator<File> {
    override fun compare(o1: File, o2: File): Int {
        val lm1 = o1.lastModified()
        val lm2 = o2.lastModified()
        // lastModified returns 0 for missing files, so those sort first.
        return compareValues(lm1, lm2)
    }
}
