/*
 * Streams an XMLTV guide with SAX and fills the caller's candidate maps. Display names are
 * collected for XMLTV channels whose id has no direct playlist match. Each programme inside the
 * recent/future window is resolved to playlist channels and fed into the now, upcoming and recent
 * candidates. All parse state lives in the AtomicReferences and the shared textBuffer passed in,
 * so the caller owns it and reads the maps once parsing ends. Resolution is cached per XMLTV id at
 * that id's first programme, so only display names seen before then can influence the result.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.data.model.IptvProgram
import com.zenvaria.tv.data.model.safeSportsImage
import org.xml.sax.Attributes
import org.xml.sax.helpers.DefaultHandler
import java.util.Locale
import java.util.concurrent.atomic.AtomicReference

class IptvRepositoryParseXmlTvNowNextWithSaxHandlerClosure(
    private val checkActive: () -> Unit,
    private val repository: IptvRepository,
    private val channels: List<IptvChannel>,
    private val currentXmlChannelId: AtomicReference<String?>,
    private val readingDisplayName: AtomicReference<Boolean?>,
    private val textBuffer: StringBuilder,
    private val recentCutoff: Long,
    private val futureCutoff: Long,
    private val currentChannelKey: AtomicReference<String?>,
    private val currentStart: AtomicReference<Long?>,
    private val currentStop: AtomicReference<Long?>,
    private val currentTitle: AtomicReference<String?>,
    private val currentDesc: AtomicReference<String?>,
    private val currentArtwork: AtomicReference<String?>,
    private val currentCategory: AtomicReference<String?>,
    private val readingTitle: AtomicReference<Boolean?>,
    private val readingDesc: AtomicReference<Boolean?>,
    private val readingCategory: AtomicReference<Boolean?>,
    private val keyLookup: Map<String, List<IptvChannel>>,
    private val xmlChannelNameMap: MutableMap<String, MutableSet<String>>,
    private val xmlChannelResolveCache: MutableMap<String, List<IptvChannel>>,
    private val nowCandidates: MutableMap<String, IptvProgram>,
    private val nowUtc: Long,
    private val upcomingCandidates: MutableMap<String, MutableList<IptvProgram>>,
    private val recentCutoffByChannelId: MutableMap<String, Long>,
    private val recentCandidates: MutableMap<String, MutableList<IptvProgram>>,
    private val recentLimitByChannelId: MutableMap<String, Int>,
) : DefaultHandler() {

    // Post-incremented, so the very first element (count 0) runs the check, then elements 256, 512
    // and so on.
    private var parsedElements = 0

        override fun startElement(uri: String?, localName: String?, qName: String?, attributes: Attributes?) {
            // Every 256 elements, check for cancellation and back off from large EPG work
            // while the UI is being interacted with.
            if ((parsedElements++ and 0xFF) == 0) {
                checkActive()
                repository.abortLargeEpgWorkIfInteractive(channels.size)
            }
            // Prefers localName and falls back to qName when namespaces are off. Lowercasing with
            // Locale.US keeps matching case-insensitive regardless of the device locale.
            when ((localName?.takeIf { it.isNotEmpty() } ?: qName ?: "").lowercase(Locale.US)) {
                "channel" -> {
                    // A missing id attribute is passed on as an empty string before normalisation.
                    currentXmlChannelId.set(repository.normalizeChannelKey(attributes?.getValue("id").orEmpty()))
                }
                "display-name" -> {
                    val id = currentXmlChannelId.get()
                    // Names are only gathered for channels whose id has no direct keyLookup entry,
                    // since matched ids need no name mapping. Outside a channel element the id is
                    // null and nothing is read.
                    readingDisplayName.set(id != null && keyLookup[id].isNullOrEmpty())
                    textBuffer.setLength(0)
                }
                "programme" -> {
                    val start = repository.parseXmlTvDate(attributes?.getValue("start"))
                    val stop = repository.parseXmlTvDate(attributes?.getValue("stop"))
                    // Drops programmes that ended at or before recentCutoff or start at or after
                    // futureCutoff. Non-positive times skip their test. For example, with
                    // recentCutoff 1000 a stop of 900 is dropped, but a stop of 0 is kept by this
                    // check.
                    if ((stop > 0L && stop <= recentCutoff) || (start > 0L && start >= futureCutoff)) {
                        // A null key disables title, desc, category and icon capture and makes the
                        // programme end match nothing.
                        currentChannelKey.set(null)
                        currentStart.set(0L)
                        currentStop.set(0L)
                    } else {
                        currentChannelKey.set(repository.normalizeChannelKey(attributes?.getValue("channel").orEmpty()))
                        currentStart.set(start)
                        currentStop.set(stop)
                    }
                    // All four are reset here because the programme end only clears title and
                    // desc, so stale artwork or category would otherwise leak into the next
                    // programme.
                    currentTitle.set(null)
                    currentDesc.set(null)
                    currentArtwork.set(null)
                    currentCategory.set(null)
                }
                "title" -> {
                    // Text is only captured for programmes that passed the window check.
                    if (!currentChannelKey.get().isNullOrBlank()) {
                        readingTitle.set(true)
                        textBuffer.setLength(0)
                    }
                }
                "desc" -> {
                    if (!currentChannelKey.get().isNullOrBlank()) {
                        readingDesc.set(true)
                        textBuffer.setLength(0)
                    }
                }
                "category" -> {
                    if (!currentChannelKey.get().isNullOrBlank()) {
                        readingCategory.set(true)
                        textBuffer.setLength(0)
                    }
                }
                "icon" -> {
                    if (!currentChannelKey.get().isNullOrBlank()) {
                        // When a programme has several icon elements, the last one overwrites
                        // earlier ones.
                        currentArtwork.set(safeSportsImage(attributes?.getValue("src")))
                    }
                }
            }
        }

        override fun endElement(uri: String?, localName: String?, qName: String?) {
            when ((localName?.takeIf { it.isNotEmpty() } ?: qName ?: "").lowercase(Locale.US)) {
                "channel" -> currentXmlChannelId.set(null)
                "display-name" -> {
                    // Only acts when startElement decided this display name is worth reading.
                    if (readingDisplayName.get() == true) {
                        val id = currentXmlChannelId.get()
                        if (!id.isNullOrBlank()) {
                            val displayName = repository.normalizeChannelKey(textBuffer.toString())
                            if (displayName.isNotBlank()) {
                                // A name is kept if any guide key candidate, or its guide-fallback
                                // key built from the quality-stripped loose form, exists in
                                // keyLookup.
                                val candidates = repository.guideKeyCandidates(displayName)
                                val matchesChannel = candidates.any { it in keyLookup.keys }
                                        || "guide-fallback:${repository.normalizeLooseKey(repository.stripQualitySuffixes(displayName))}" in keyLookup.keys
                                if (matchesChannel) {
                                    // The linked set keeps first-seen order and ignores repeated
                                    // names for the same id.
                                    xmlChannelNameMap.getOrPut(id) { linkedSetOf() }.add(displayName)
                                }
                            }
                        }
                        readingDisplayName.set(false)
                        textBuffer.setLength(0)
                    }
                }
                "title" -> {
                    if (readingTitle.get() == true) {
                        // Blank titles become null so the program_unknown string is used later.
                        currentTitle.set(textBuffer.toString().trim().ifBlank { null })
                        readingTitle.set(false)
                        textBuffer.setLength(0)
                    }
                }
                "desc" -> {
                    if (readingDesc.get() == true) {
                        currentDesc.set(textBuffer.toString().trim().ifBlank { null })
                        readingDesc.set(false)
                        textBuffer.setLength(0)
                    }
                }
                "category" -> {
                    if (readingCategory.get() == true) {
                        // Repeated category elements are joined with spaces and capped at 200
                        // characters. For example, "Sports" followed by "Football" yields "Sports
                        // Football".
                        currentCategory.set(listOfNotNull(currentCategory.get(), textBuffer.toString().trim())
                            .joinToString(" ")
                            .take(200))
                        readingCategory.set(false)
                        textBuffer.setLength(0)
                    }
                }
                "programme" -> {
                    val xmlChannelId = currentChannelKey.get()
                    val matched = xmlChannelId?.let {
                        // Resolution runs once per XMLTV id; later programmes reuse the cached
                        // list, even when it is empty.
                        xmlChannelResolveCache.getOrPut(it) {
                            repository.resolveXmlTvChannels(
                                xmlChannelId = it,
                                xmlChannelNameByXmlId = xmlChannelNameMap,
                                keyLookup = keyLookup
                            )
                        }
                    }.orEmpty()
                    // Needs at least one matched channel and a positive duration. Equal start and
                    // stop times, or a zero stop, drop the programme.
                    if (matched.isNotEmpty() && (currentStop.get() ?: 0L) > (currentStart.get() ?: 0L)) {
                        val program = IptvProgram(
                            title = currentTitle.get() ?: repository.context.getString(R.string.program_unknown),
                            description = currentDesc.get(),
                            startUtcMillis = currentStart.get() ?: 0L,
                            endUtcMillis = currentStop.get() ?: 0L,
                            artworkUrl = currentArtwork.get(),
                            categoryPath = currentCategory.get()
                        )
                        for (channel in matched) {
                            val currentNow = nowCandidates[channel.id]
                            // pickNow decides between the stored candidate and this programme
                            // relative to nowUtc, and the winner replaces the entry.
                            val preferredNow = repository.pickNow(currentNow, program, nowUtc)
                            nowCandidates[channel.id] = preferredNow
                            // Future programmes go to upcoming, finished ones to recent, and a
                            // programme airing at nowUtc only competes for the now slot.
                            if (program.startUtcMillis > nowUtc) {
                                val list = upcomingCandidates.getOrPut(channel.id) { mutableListOf() }
                                repository.addUpcomingCandidate(list, program, repository.epgUpcomingProgramLimit)
                            } else if (program.endUtcMillis <= nowUtc) {
                                // getValue throws NoSuchElementException if the id is absent, so
                                // the caller must prefill this map and recentLimitByChannelId for
                                // every playlist channel that can be matched.
                                val recentCutoff = recentCutoffByChannelId.getValue(channel.id)
                                // The per-channel cutoff can be stricter than the global
                                // recentCutoff used in startElement.
                                if (program.endUtcMillis > recentCutoff) {
                                    val recentList = recentCandidates.getOrPut(channel.id) { mutableListOf() }
                                    repository.addRecentCandidate(
                                        recentList,
                                        program,
                                        recentLimitByChannelId.getValue(channel.id)
                                    )
                                }
                            }
                        }
                    }
                    // Artwork and category are left as they are here and are cleared when the next
                    // programme starts.
                    currentChannelKey.set(null)
                    currentStart.set(0L)
                    currentStop.set(0L)
                    currentTitle.set(null)
                    currentDesc.set(null)
                }
            }
        }

        override fun characters(ch: CharArray?, start: Int, length: Int) {
            // SAX may deliver one text node in several chunks, so chunks are appended while any
            // reading flag is set and ignored otherwise.
            if (ch != null && length > 0 && (readingDisplayName.get() == true || readingTitle.get() == true || readingDesc.get() == true || readingCategory.get() == true)) {
                textBuffer.append(ch, start, length)
            }
        }
    }
