/*
 * Search targets: a null preference means the regular web client, and any other value means the
 * Kids client sending that corpus.
 */
package com.zenvaria.tv.data.api

/**
 * Which YouTube a search runs against: the regular site ([NONE]) or YouTube Kids with one of its
 * content levels, sent as the Kids corpus preference [preference].
 */
enum class YouTubeKidsCorpus(val preference: String?) {
    NONE(null),
    PRESCHOOL("KIDS_CORPUS_PREFERENCE_PRESCHOOL"),
    YOUNGER("KIDS_CORPUS_PREFERENCE_YOUNGER"),
    TWEEN("KIDS_CORPUS_PREFERENCE_TWEEN")
}
