/*
 * Decodes CEA-608 caption bytes into sentences in stages. feed filters the byte pairs and drops
 * repeated control codes, onControl handles row-level codes, append builds the current row, and
 * endRow moves a finished row into a pending buffer and cuts sentences out of it. A row remembers
 * when its first character arrived. Each sentence runs from its first row's start to the time of
 * the code that completed it.
 */
package com.zenvaria.tv.ui.screens.tv.live.aisubs

/**
 * Assembles CEA-608 captions (field 1, as cc_data triplets) into sentences: characters fill a row,
 * a carriage return or end-of-caption closes it, and closed rows are joined until a sentence ends
 * (. ! ?) or grows past [MAX_CHARS]; each sentence goes to [onSentence] with its time span.
 */
class Cea608TextAssembler(private val onSentence: (CaptionSentence) -> Unit) {
    private val row = StringBuilder()
    private var rowStartUs = NO_TIME
    private val pending = StringBuilder()
    private var pendingStartUs = NO_TIME
    private var lastControl = -1

    fun feed(timeUs: Long, data: ByteArray, offset: Int, size: Int) {
        var i = offset
        while (i + 3 <= offset + size) {
            val header = data[i].toInt()
            // Masking with 0x7F drops each byte's parity bit before the value is used.
            val b1 = data[i + 1].toInt() and 0x7F
            val b2 = data[i + 2].toInt() and 0x7F
            // As an example of the check below, a header of 0xFC passes (valid bit set, type bits
            // zero), while 0xFD is skipped.
            i += 3
            // Valid field-1 pairs only.
            if (header and 0x04 == 0 || header and 0x03 != 0) continue
            // Null padding pairs are skipped without resetting lastControl. A repeat that arrives
            // after padding is therefore still dropped.
            if (b1 == 0 && b2 == 0) continue
            if (b1 in 0x10..0x1F) {
                val control = (b1 shl 8) or b2
                // Control codes are sent twice; the repeat is dropped.
                if (control == lastControl) {
                    // Resetting lastControl means only the first repeat is dropped, and a third
                    // identical pair is handled again.
                    lastControl = -1
                    continue
                }
                lastControl = control
                onControl(timeUs, b1, b2)
                continue
            }
            // Any printable pair breaks the repeat chain.
            lastControl = -1
            // A byte below 0x20 inside a character pair adds nothing.
            if (b1 >= 0x20) append(timeUs, b1.toChar())
            if (b2 >= 0x20) append(timeUs, b2.toChar())
        }
    }

    private fun onControl(timeUs: Long, b1: Int, b2: Int) {
        // Clearing bit 0x08 maps second-channel first bytes onto first-channel ones, so 0x1C
        // becomes 0x14 and both channels take the same branches.
        val channelless = b1 and 0xF7
        when {
            channelless == 0x14 && (b2 == 0x2D || b2 == 0x2C || b2 == 0x2F) -> endRow(timeUs)
            // Removes the row's last character, if there is one. It never reaches back into rows
            // already closed.
            channelless == 0x14 && b2 == 0x21 -> if (row.isNotEmpty()) row.setLength(row.length - 1)
            // In the 0x30–0x3F range only 0x37 adds a character (♪), and the others are dropped.
            channelless == 0x11 && b2 in 0x30..0x3F -> if (b2 == 0x37) append(timeUs, '♪')
            // Extended characters stand in for the character sent before them.
            (channelless == 0x12 || channelless == 0x13) && b2 in 0x20..0x3F -> Unit
            // Preamble, mid-row and tab codes move the cursor: a word break at most.
            else -> if (row.isNotEmpty() && row.last() != ' ') row.append(' ')
        }
    }

    private fun append(timeUs: Long, c: Char) {
        // Records the sample time of the row's first character as the row's start.
        if (row.isEmpty()) rowStartUs = timeUs
        row.append(c)
    }

    private fun endRow(timeUs: Long) {
        val text = row.toString().trim()
        row.setLength(0)
        if (text.isEmpty()) return
        // The first row of a new sentence sets the sentence's start time, and each later row is
        // joined with one space.
        if (pending.isEmpty()) pendingStartUs = rowStartUs else pending.append(' ')
        pending.append(text)
        while (true) {
            // For example, pending "He said hi. Then" emits "He said hi.", keeps "Then" and dates
            // its start to this code. In "3.5" the period does not match, because whitespace or
            // the end of text must follow.
            val end = SENTENCE_END.find(pending) ?: break
            emit(pending.substring(0, end.range.last + 1), timeUs)
            pending.delete(0, end.range.last + 1)
            while (pending.isNotEmpty() && pending[0] == ' ') pending.deleteCharAt(0)
            pendingStartUs = timeUs
        }
        // Text with no sentence end is flushed whole once it passes 160 characters, which keeps
        // pending bounded.
        if (pending.length > MAX_CHARS) {
            emit(pending.toString(), timeUs)
            pending.setLength(0)
        }
    }

    private fun emit(text: String, endUs: Long) {
        val sentence = text.trim()
        if (sentence.isNotEmpty()) onSentence(CaptionSentence(pendingStartUs, endUs, sentence))
    }

    /**
     * Drops any unfinished row and pending text without emitting them.
     */
    fun reset() {
        row.setLength(0)
        pending.setLength(0)
        rowStartUs = NO_TIME
        pendingStartUs = NO_TIME
        lastControl = -1
    }

    private companion object {
        const val NO_TIME = Long.MIN_VALUE
        const val MAX_CHARS = 160
        val SENTENCE_END = Regex("[.!?]+[\"')]*(?=\\s|$)")
    }
}
