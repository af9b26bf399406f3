/*
 * Turns a stream of stored channel labels into lookup maps for matching broadcaster names against
 * the stored channels. build hands a collecting function to visitLabels, which calls it once per
 * channel with its id, name and stream address. Each call goes through indexBroadcasterEntry,
 * which fills the two name maps and the ordered channel map that build then wraps with the key.
 * Names are matched after lowercasing and stripping everything but letters and digits; the loose
 * map also drops a leading country code and quality tokens.
 */
package com.zenvaria.tv.ui.screens.tv.live

import java.util.Locale

/** Which stored channels a broadcaster index was built from: one provider's ("all" for every one) at a list size. */
data class SportsBroadcasterIndexKey(val providerId: String, val channelCount: Int)

/**
 * The stored channel labels indexed for a fixture's broadcasters: channel ids by normalised
 * name, by the name without quality and country marks, and each channel's name and address in
 * list order.
 */
class SportsBroadcasterIndex(
    val key: SportsBroadcasterIndexKey,
    val idsByName: Map<String, List<String>>,
    val idsByLooseName: Map<String, List<String>>,
    val channels: Map<String, Pair<String, String>>,
) {
    companion object {
        /**
         * Whole-word tokens only, matched against the lowercased name, so "hd" is removed but the
         * "hd" inside "hdtv" is not.
         */
        private val qualityMarks = Regex("\\b(uhd|fhd|hd|sd|4k|hevc|h265|backup|raw)\\b")
        /**
         * Anchored at the start of the trimmed name: two or three letters, then a colon or bar, as
         * in "uk: " or "de | ".
         */
        private val countryPrefix = Regex("^[a-z]{2,3}\\s*[:|]\\s*")

        /** Builds the index of the labels that [visitLabels] hands to its visitor. */
        fun build(
            key: SportsBroadcasterIndexKey,
            visitLabels: ((String, String, String) -> Unit) -> Unit,
        ): SportsBroadcasterIndex {
            val idsByName = HashMap<String, MutableList<String>>()
            val idsByLooseName = HashMap<String, MutableList<String>>()
            val channels = LinkedHashMap<String, Pair<String, String>>()
            visitLabels { id, name, streamUrl ->
                indexBroadcasterEntry(key, idsByName, idsByLooseName, channels, id, name, streamUrl)
            }
            return SportsBroadcasterIndex(key, idsByName, idsByLooseName, channels)
        }

        /** Adds one stored channel to the index's maps; a channel without a name is left out. */
        fun indexBroadcasterEntry(
            key: SportsBroadcasterIndexKey,
            idsByName: HashMap<String, MutableList<String>>,
            idsByLooseName: HashMap<String, MutableList<String>>,
            channels: LinkedHashMap<String, Pair<String, String>>,
            id: String,
            name: String,
            streamUrl: String,
        ) {
            // Locale.ROOT keeps lowercasing the same whatever the device language is.
            val lower = name.lowercase(Locale.ROOT).trim()
            // Example: "BBC One HD" becomes "bbconehd".
            val normalized = lower.replace(Regex("[^\\p{L}\\p{N}]+"), "")
            // A name made only of punctuation or spaces is skipped entirely and does not enter
            // channels either.
            if (normalized.isEmpty()) return
            // A repeated id overwrites its name and address but keeps its first position in the
            // LinkedHashMap, and is appended to the name lists again.
            channels[id] = name to streamUrl
            idsByName.getOrPut(normalized) { mutableListOf() }.add(id)
            // The prefix goes first, as its pattern is anchored at the start. Example: "UK: Sky
            // Sports HD" becomes "uk: sky sports hd", then "sky sports hd", then "sky sports  ",
            // and finally "skysports".
            val loose = lower.replace(countryPrefix, "").replace(qualityMarks, " ").replace(Regex("[^\\p{L}\\p{N}]+"), "")
            // A name that is only marks, such as "HD", leaves an empty loose form and appears only
            // in the exact map.
            if (loose.isNotEmpty()) idsByLooseName.getOrPut(loose) { mutableListOf() }.add(id)
        }
    }
}
