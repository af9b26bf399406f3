/*
 * Turns raw feed XML and article HTML into plain values for the news layer. parseFeed parses the
 * feed with Jsoup's XML parser and takes RSS item elements, or Atom entry elements when there are
 * no items. It hands each one to parseItem, which reads the link, text, image, date, categories
 * and author from that element's direct children and drops entries that lack a title or an http
 * link. Dates go through parseDate, which tries three formats in turn, and HTML fragments go
 * through htmlParagraphs and firstImage. The object keeps no mutable state, so calls need no
 * particular order.
 */
package com.zenvaria.tv.data.news

import java.time.OffsetDateTime
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.jsoup.parser.Parser

/**
 * Pure parsing for RSS/Atom feeds and article HTML.
 */
object NewsParsers {

    /**
     * Bracketed sections are optional, so the seconds field, a numeric offset and a zone name may
     * each be missing.
     */
    private val rfc822Lenient = DateTimeFormatter.ofPattern(
        "EEE, d MMM yyyy HH:mm[:ss] [Z][z]", Locale.ENGLISH,
    )

    /**
     * Returns the feed's own channel/feed title, or null if the document isn't a feed
     * or has no usable (non-blank) title.
     */
    fun feedTitle(xml: String): String? {
        val doc = Jsoup.parse(xml, "", Parser.xmlParser())
        // The RSS channel title is tried before the Atom feed title, and a document with neither
        // returns null before any cleanup.
        val raw = (doc.selectFirst("channel > title")
            ?: doc.selectFirst("feed > title"))?.text() ?: return null
        // plainText strips markup, so a title made only of tags ends up blank and yields null.
        val title = raw.plainText()
        return title.takeIf { it.isNotBlank() }
    }

    /** Parse an RSS 2.0 / Atom 1.0 document into discovered articles, one per link. */
    fun parseFeed(xml: String, provider: NewsProvider, now: Long = System.currentTimeMillis()): List<NewsArticle> {
        val doc = Jsoup.parse(xml, provider.url, Parser.xmlParser())
        // The fallback runs only when no item exists, so a document that has both keeps only its
        // items.
        val items = doc.select("item").ifEmpty { doc.select("entry") }
        // The cap applies after removing duplicate links, so up to MAX_ARTICLES distinct links
        // come back, each taken from its first occurrence.
        return items.mapNotNull { parseItem(it, provider, now) }
            .distinctBy { it.link }
            .take(MAX_ARTICLES)
    }

    /** Clean article body: script-stripped paragraphs, collapsed whitespace, capped. */
    fun htmlParagraphs(html: String): List<String> {
        val body = Jsoup.parseBodyFragment(html).body()
        // These are removed before selecting, so their text stays out of both the paragraph list
        // and the whole-body fallback.
        body.select("script, style, figure, iframe").remove()
        val out = body.select("p, h2, h3, li").map { node -> node.text().trim() }
            .filter { it.isNotBlank() }
            .ifEmpty { listOf(body.text().trim()).filter { it.isNotBlank() } }
        return out.take(MAX_PARAGRAPHS)
    }

    fun parseDate(raw: String): Long? {
        // Runs of whitespace such as line breaks collapse to single spaces so the patterns can
        // match.
        val s = raw.trim().replace(Regex("\\s+"), " ")
        if (s.isEmpty()) return null
        // The value is tried as RFC 1123, then with the lenient pattern, then as ISO-8601 with an
        // offset, and the result is null only if all three throw.
        return runCatching { ZonedDateTime.parse(s, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli() }
            .recoverCatching { ZonedDateTime.parse(s, rfc822Lenient).toInstant().toEpochMilli() }
            .recoverCatching { OffsetDateTime.parse(s).toInstant().toEpochMilli() }
            .getOrNull()
    }

    // -- internals -----------------------------------------------------------

    private fun parseItem(item: Element, provider: NewsProvider, now: Long): NewsArticle? {
        val title = item.childText("title").plainText()
        val links = item.children().filter { it.tagName() == "link" }
        // A link with no rel or with rel="alternate" is preferred over others such as enclosures.
        // The href attribute is used if present, otherwise the element text, and guid is the last
        // resort.
        val link = (links.firstOrNull { it.attr("rel").isBlank() || it.attr("rel") == "alternate" } ?: links.firstOrNull())
            ?.let { it.attr("href").ifBlank { it.text() }.trim() }
            .orEmpty()
            .ifBlank { item.childText("guid").trim() }
        // Null here makes mapNotNull in parseFeed skip the entry.
        if (title.isBlank() || !link.startsWith("http")) return null

        val rawDesc = item.childText("description").ifBlank { item.childText("summary") }
        // Uses content:encoded, otherwise the first content element whose type is anything but
        // "text".
        val encoded = item.childText("content:encoded").ifBlank {
            item.children().firstOrNull { it.tagName() == "content" && it.attr("type") != "text" }?.text().orEmpty()
        }
        // The summary falls back to the first cleaned paragraph of the full content, and is
        // emptied when it equals the title.
        val summary = rawDesc.plainText()
            .ifBlank { encoded.takeIf { it.isNotBlank() }?.let { htmlParagraphs(it).firstOrNull().orEmpty() }.orEmpty() }
            .takeIf { it != title }.orEmpty()

        // Media elements are read at the top level and inside media:group, and the widest image
        // wins, with a missing or non-numeric width counting as 0. Image enclosures come next,
        // then the first img in the description, then the first in the content.
        val image = item.children()
            .flatMap { if (it.tagName() == "media:group") it.children() else listOf(it) }
            .filter { it.tagName() == "media:content" || it.tagName() == "media:thumbnail" }
            .filter { it.attr("url").startsWith("http") &&
                it.attr("medium").ifBlank { "image" } == "image" &&
                (it.attr("type").isBlank() || it.attr("type").startsWith("image")) }
            .maxByOrNull { it.attr("width").toIntOrNull() ?: 0 }
            ?.attr("url")
            ?: item.children().firstOrNull { it.tagName() == "enclosure" && it.attr("type").startsWith("image") }
                ?.attr("url")?.takeIf { it.startsWith("http") }
            ?: firstImage(rawDesc, provider.url)
            ?: firstImage(encoded, provider.url)

        // The first tag that parses wins. With now = N, a date of N+30 min becomes N, while N+2 h
        // becomes null.
        val publishedAt = listOf("pubDate", "published", "updated", "dc:date")
            .firstNotNullOfOrNull { parseDate(item.childText(it)) }
            // A date further in the future than the tolerance is dropped.
            ?.takeIf { it <= now + FUTURE_DATE_TOLERANCE_MS }
            // Within the tolerance, clamp to now.
            ?.let { if (it > now) now else it }

        // The term attribute is used first, then the element text. Values are lowercased, and only
        // non-blank ones of at most 60 chars are kept, with duplicates removed and at most 12 in
        // total.
        val categories = item.children()
            .filter { it.tagName() == "category" || it.tagName() == "dc:subject" }
            .map { (it.attr("term").ifBlank { it.text() }).plainText().lowercase() }
            .filter { it.isNotBlank() && it.length <= 60 }
            .distinct()
            .take(12)
        // Uses dc:creator, otherwise the name child of author, otherwise the author element's
        // whole text.
        val author = item.children().firstOrNull { it.tagName() == "dc:creator" }?.text()
            ?: item.children().firstOrNull { it.tagName() == "author" }
                ?.let { node -> node.children().firstOrNull { it.tagName() == "name" }?.text() ?: node.text() }
        // Blank values, values longer than 80 chars and values containing '@' become null.
        val cleanAuthor = author?.plainText()?.takeIf { it.isNotBlank() && it.length <= 80 && '@' !in it }

        // A 900-char content body gives null contentHtml, though the summary fallback may still
        // have used it.
        return NewsArticle(
            link = link,
            title = title,
            summary = summary,
            imageUrl = image?.upgradeYnetImage(),
            publishedAt = publishedAt,
            providerId = provider.id,
            categories = categories,
            contentHtml = encoded.takeIf { it.length in MIN_FULL_CONTENT_CHARS..MAX_CONTENT_CHARS },
            author = cleanAuthor,
        )
    }

    /**
     * Only direct children are checked, and tag names keep their namespace prefix, so
     * "content:encoded" matches literally; a missing child yields "".
     */
    private fun Element.childText(tag: String): String =
        children().firstOrNull { it.tagName() == tag }?.text().orEmpty()

    private fun firstImage(html: String, baseUrl: String): String? {
        // This substring check skips parsing when no img tag can be present.
        if (html.isBlank() || !html.contains("<img", ignoreCase = true)) return null
        // absUrl resolves a relative src against the provider URL, and the result is dropped
        // unless it starts with "http".
        return Jsoup.parseBodyFragment(html, baseUrl).selectFirst("img[src]")
            ?.absUrl("src")?.takeIf { it.startsWith("http") }
    }

    /** Swaps a Ynet `_medium.jpg` image URL for its `_large.jpg` variant. */
    private fun String.upgradeYnetImage(): String =
        if ("yit.co.il" in this && endsWith("_medium.jpg")) removeSuffix("_medium.jpg") + "_large.jpg" else this

    /**
     * The first pass decodes entities, so escaped markup such as &lt;b&gt; becomes real tags,
     * which the second pass then strips.
     */
    private fun String.plainText(): String =
        Jsoup.parse(Jsoup.parse(this).text()).text().trim()

    private const val MAX_ARTICLES = 60
    private const val MAX_PARAGRAPHS = 80
    // Content is kept as the full article only when its length falls in this band.
    private const val MIN_FULL_CONTENT_CHARS = 1_200
    private const val MAX_CONTENT_CHARS = 200_000
    // Largest future offset still kept as a (clamped) date.
    private const val FUTURE_DATE_TOLERANCE_MS = 60 * 60_000L
}
