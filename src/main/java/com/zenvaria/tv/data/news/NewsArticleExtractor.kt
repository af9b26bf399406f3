package com.zenvaria.tv.data.news

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import java.net.URL
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element
import org.jsoup.nodes.TextNode

/**
 * Extracts readable article content from news HTML.
 *
 * After stripping non-content tags and class/id-flagged boilerplate, text-bearing
 * blocks (`p`, `pre`, `td`) score their nearest ancestors; the best-scoring
 * container, corrected for link density, is walked into paragraphs, headings,
 * quotes, list items and images. A schema.org `articleBody` from JSON-LD replaces
 * the DOM result when it holds clearly more text.
 *
 * The raw-fragment path ([fromFeedContent]) only strips non-content tags before
 * walking feed-embedded content.
 */
object NewsArticleExtractor {

    /** Minimum text length of an extracted article (and of a JSON-LD body). */
    const val MIN_TEXT_CHARS = 400

    /** Maximum number of blocks kept in an article. */
    private const val MAX_BLOCKS = 400

    private const val MIN_PARAGRAPH_CHARS = 25

    /** Block-level tags; a `<br>` div with any of these as children is left alone. */
    private val BLOCK_TAGS = setOf(
        "p", "div", "table", "ul", "ol", "section", "article",
        "h1", "h2", "h3", "h4", "blockquote", "figure", "pre", "main", "aside",
    )

    private val STRIP_TAGS =
        "script, style, noscript, iframe, form, button, input, select, textarea, " +
            "svg, canvas, nav, footer, aside, template, dialog, object, embed, " +
            "video, audio, link, meta"

    // Word-bounded class/id tokens — `ad` must not fire on "article" or "shadow".
    private val NEGATIVE = Regex(
        "(^|[\\s_-])(comment|comments|share|sharing|social|related|promo|newsletter" +
            "|subscribe|subscription|advert|advertisement|ad|ads|adslot|dfp|sponsor|sponsored" +
            "|cookie|consent|gdpr|banner|breadcrumb|breadcrumbs|footer|sidebar|widget|popup|modal" +
            "|outbrain|taboola|recommended|recommendations|nav|navbar|navigation|menu|skip|toolbar" +
            "|signup|trending|most-read|mostread|more-stories|read-more|readmore|tags|tag-list" +
            "|author-bio|byline-bio|disclaimer|correction-box" +
            "|masthead|header|topbar|login|visually-hidden|sr-only|print-only)($|[\\s_-])",
    )

    /**
     * Unbounded tokens that mark a negative node as boilerplate regardless of
     * how much text it holds.
     */
    private val STRONG_NEGATIVE = Regex(
        "comment|outbrain|taboola|related|recommend|newsletter|promo",
    )

    /**
     * Content class/id tokens — a node carrying one is never pruned, even if
     * a negative token also matches, and scores higher as a container.
     */
    private val POSITIVE = Regex(
        "(^|[\\s_-])(article|articlebody|article-body|article-content|story|story-body" +
            "|storybody|entry-content|post-content|post-body|content-body|body-text|text-block" +
            "|richtext|rich-text|main-content|article-text|paywall-content)($|[\\s_-])",
    )

    /** Lines that start like promo or navigation text rather than prose. */
    private val BOILERPLATE_LINE =
        Regex(
            "^(advertisement|read more|related:|see also|sign up|subscribe|follow us|share this|click here|" +
                // Multilingual call-to-action lines.
                "listen to this article|lees ook|lees meer|mehr zum thema|lire aussi|leer más|leggi anche|" +
                "te puede interesar|" +
                // WordPress RSS footer, caught when this runs over raw feed content.
                "the post .* appeared first on|" +
                "for the latest from|download our app)\\b.*",
            RegexOption.IGNORE_CASE,
        )

    /**
     * Extracts the article from [doc]. [title] (usually the article's RSS title)
     * lets the walk skip a leading heading/paragraph that duplicates it.
     * Returns null when less than [MIN_TEXT_CHARS] characters of text are found.
     */
    fun extract(doc: Document, title: String? = null): ExtractedArticle? {
        // Header image and author are read before cleanUp because STRIP_TAGS removes every `meta`
        // tag, and those tags would be gone afterwards.
        val imageUrl = meta(doc, "og:image", "twitter:image")?.let { absolute(doc, it) }
        val author = meta(doc, "author", "article:author", "parsely-author")
            ?.takeUnless { it.startsWith("http") }
        // JSON-LD must also be parsed before cleanUp, since the strip removes all `script`
        // elements, including `application/ld+json`.
        val structured = structuredBody(doc)
        cleanUp(doc)

        val dom = bestContainer(doc)?.let { collectBlocks(it, title) }.orEmpty()
        val dense = ExtractedArticle(dom, imageUrl, author)

        // JSON-LD replaces the DOM result when that holds less than 60% of its text.
        val article = if (structured != null && dense.textLength < structured.length * 0.6) {
            ExtractedArticle(structuredBlocks(structured, title), imageUrl, author)
        } else dense
        // finish runs only on an accepted article, so the header image and block cap never apply
        // to a rejected one.
        return article.takeIf { it.textLength >= MIN_TEXT_CHARS }?.finish()
    }

    /**
     * Builds an article from HTML content embedded in a feed item, resolving
     * relative URLs against [baseUrl]. Only the tag strip runs here, not the
     * class-based [cleanUp].
     */
    fun fromFeedContent(contentHtml: String, baseUrl: String, title: String? = null): ExtractedArticle? {
        val body = Jsoup.parseBodyFragment(contentHtml, baseUrl).body()
        body.select(STRIP_TAGS).remove()
        // Feed content carries no meta tags, so the article has no header image or author until
        // finish takes one from a leading image block.
        val article = ExtractedArticle(collectBlocks(body, title))
        return article.takeIf { it.textLength >= MIN_TEXT_CHARS }?.finish()
    }

    /** Convenience for callers that only have raw HTML (tests, fixtures). */
    fun extract(html: String, baseUrl: String, title: String? = null): ExtractedArticle? =
        extract(Jsoup.parse(html, baseUrl), title)

    // --- content node selection ---

    /** Picks the element that most likely holds the article text. */
    private fun bestContainer(doc: Document): Element? {
        // schema.org articleBody wins when it holds enough paragraph text.
        doc.selectFirst("[itemprop=articleBody]")
            ?.takeIf { paragraphText(it) >= MIN_TEXT_CHARS }
            ?.let { return it }

        // Scores are keyed by element identity. Each ancestor gets its tag prior once, on first
        // touch, then accumulates block contributions.
        val scores = HashMap<Element, Double>()
        for (block in doc.body().select("p, pre, td")) {
            val t = block.text()
            if (t.length < MIN_PARAGRAPH_CHARS) continue
            // Commas across scripts (Arabic comma, fullwidth comma).
            val commas = t.count { it == ',' || it == '،' || it == '，' } + 1.0
            // The length bonus is capped at 3.0, reached at 300 chars.
            val lengthBonus = minOf(t.length / 100.0, 3.0)
            var level = 0
            var parent: Element? = block.parent()
            while (parent != null && level < 3 && parent.tagName() != "html") {
                // For example, a 250-char block with 2 commas scores (3 + 2.5) = 5.5 for its
                // parent, 2.75 for its grandparent and about 0.92 for the great-grandparent.
                val divider = when (level) {
                    0 -> 1.0
                    1 -> 2.0
                    else -> 6.0
                }
                scores[parent] = (scores[parent] ?: initialScore(parent)) + (commas + lengthBonus) / divider
                parent = parent.parent()
                level++
            }
        }
        // Null here means no block reached MIN_PARAGRAPH_CHARS. extract then has no DOM blocks and
        // can only succeed through JSON-LD.
        if (scores.isEmpty()) return null

        // Only containers holding at least 30% of the top paragraph text are eligible.
        val paraText = scores.keys.associateWith { paragraphText(it) }
        val topParaText = paraText.values.maxOrNull() ?: 0
        // For example, if the richest candidate holds 2,000 chars of `<p>` text, candidates with
        // under 600 are ignored whatever their score.
        val eligible = scores.keys.filter { (paraText[it] ?: 0) >= topParaText * 0.3 }

        // Link density scales the score down. A container whose text is all links adjusts to 0.
        fun adjusted(el: Element) = (scores[el] ?: 0.0) * (1.0 - linkDensity(el))
        return eligible.maxByOrNull(::adjusted)?.let { start ->
            var best = start
            // The container climbs at most three levels. It never climbs into body or html.
            repeat(3) {
                val parent = best.parent() ?: return@repeat
                if (parent.tagName() == "body" || parent.tagName() == "html") return@repeat
                val threshold = adjusted(best) * 0.4
                // Climb only while some sibling scores at least 40% of the
                // current node's adjusted score.
                val level = parent.children().any {
                    // The check compares identity, so the current node itself never counts as its
                    // own sibling.
                    it !== best && adjusted(it) >= threshold
                }
                if (!level) return@repeat
                best = parent
            }
            best
        }
    }

    /** Total `<p>` text at any depth below [el]. */
    private fun paragraphText(el: Element): Int =
        el.select("p").sumOf { it.text().length }

    /**
     * Tag-based prior score for a candidate container, lifted by positive
     * class/id names and `itemprop=articleBody`.
     */
    private fun initialScore(el: Element): Double {
        var score = when (el.tagName()) {
            "article" -> 10.0
            "div", "pre" -> 3.0
            "blockquote" -> 3.0
            "section", "main" -> 5.0
            "td" -> 3.0
            "dl", "ol", "ul", "li" -> -3.0
            "form" -> -3.0
            "h1", "h2", "h3", "h4", "h5", "h6", "th" -> -5.0
            else -> 0.0
        }
        // Positive content-shaped class/id names lift the score.
        val attrs = "${el.className()} ${el.id()}"
        if (POSITIVE.containsMatchIn(attrs)) score += 25.0
        // The site declaring where its text lives.
        if (el.attr("itemprop") == "articleBody") score += 50.0
        return score
    }

    private fun linkDensity(el: Element): Double {
        val textLen = el.text().length
        // Empty text reports full density, so an element with no text always adjusts to a score of
        // 0.
        if (textLen <= 0) return 1.0
        // Density can exceed 1 only if link text outgrows element text, which nesting normally
        // prevents.
        val linkLen = el.select("a").sumOf { it.text().length }
        return linkLen.toDouble() / textLen
    }

    // --- cleanup (pre-scoring, so scores reflect the surviving text) ---

    private fun cleanUp(doc: Document) {
        doc.select(STRIP_TAGS).remove()
        // hidden/role layers (role=contentinfo catches what `footer` misses).
        doc.select("[hidden], [aria-hidden=true], [role=navigation], " +
            "[role=complementary], [role=banner], [role=contentinfo], " +
            "[role=dialog], [role=alert]").remove()
        // Page and article header chrome.
        doc.select("header").remove()

        // Clamped to at least 1 so the 40% threshold stays positive on pages with no paragraph
        // text.
        val bodyLen = (paragraphText(doc.body()) + looseText(doc.body())).coerceAtLeast(1)
        // Matches are collected first and removed after the loop, so the selection is not mutated
        // while it is iterated. Removing an ancestor also takes its descendants.
        val attrSink = ArrayList<Element>()
        for (el in doc.body().select("*")) {
            // These structural tags are never pruned by class, even when their class names are
            // negative.
            if (el.tagName() in setOf("article", "p", "body", "html", "main")) continue
            val attrs = "${el.className()} ${el.id()}"
            if (attrs.isBlank()) continue
            if (!NEGATIVE.containsMatchIn(attrs)) continue
            // Positive content tokens keep the node.
            if (POSITIVE.containsMatchIn(attrs)) continue
            if (el.attr("itemprop") == "articleBody") continue
            // Other negative nodes go only when strongly flagged or holding
            // under 40% of the page's text.
            val threshold = bodyLen * 0.4
            // STRONG_NEGATIVE is unbounded, so "comment" also matches inside tokens like
            // "commentary".
            if (STRONG_NEGATIVE.containsMatchIn(attrs) || paragraphText(el) < threshold) attrSink.add(el)
        }
        attrSink.forEach { it.remove() }

        // Rewrite `<br>`-separated text divs without block children as `<p>` blocks.
        for (div in doc.body().select("div")) {
            if (div.select("br").isEmpty()) continue
            if (div.children().any { it.tagName() in BLOCK_TAGS }) continue
            // Only the div's direct text counts; text inside child elements does not.
            val ownText = div.textNodes().sumOf { it.text().trim().length }
            if (ownText >= 100) {
                // Lines are read before empty(), which discards the original children.
                val lines = looseParagraphs(div)
                div.empty()
                for (line in lines) div.appendElement("p").text(line)
            }
        }
    }

    /** Text held directly by `<div>`s that contain a `<br>`. */
    private fun looseText(body: Element): Int =
        body.select("div:has(br)").sumOf { wrapper ->
            wrapper.textNodes().sumOf { it.text().trim().length }
        }

    /** A leaf div holding several `<br>`-separated runs of text → its lines. */
    private fun looseParagraphs(el: Element): List<String> {
        val lines = ArrayList<String>()
        var current = StringBuilder()
        for (node in el.childNodes()) {
            when (node) {
                is TextNode -> current.append(node.text())
                is Element -> if (node.tagName() == "br") {
                    // Each `<br>` closes a line. Consecutive `<br>`s yield empty lines that the
                    // length filter later drops.
                    lines.add(current.toString())
                    current = StringBuilder()
                } else {
                    current.append(node.text())
                }
            }
        }
        // The run after the last `<br>` is kept as the final line.
        lines.add(current.toString())
        return lines
            .map(::clean)
            .filter { it.length >= MIN_PARAGRAPH_CHARS && !BOILERPLATE_LINE.matches(it) }
    }

    // --- block collection ---

    private fun collectBlocks(root: Element, title: String?): List<ArticleBlock> {
        val raw = ArrayList<ArticleBlock>()
        walk(root, raw)

        val normalizedTitle = title?.trim()?.lowercase()
        val out = ArrayList<ArticleBlock>(raw.size)
        // The index is into the raw list, so the "first three" rule and the neighbour check both
        // see blocks before any were dropped.
        for ((index, block) in raw.withIndex()) {
            // Drop a heading/paragraph among the first three blocks that
            // duplicates the title.
            val duplicatesTitle = (block is ArticleBlock.Heading &&
                block.text.lowercase() == normalizedTitle) ||
                (block is ArticleBlock.Paragraph &&
                    block.text.lowercase() == normalizedTitle)
            if (duplicatesTitle && index < 3) continue
            // Skip a block identical to the one before it.
            if (index > 0 && raw[index - 1] == block) continue
            out.add(block)
        }
        // Drop repeated blocks; images compare by URL.
        val seen = HashSet<Any>()
        // Images are keyed by URL, so one picture repeated with different captions is kept only
        // once, at its first position.
        return out.filter { seen.add(if (it is ArticleBlock.Image) it.url else it) }
    }

    private fun walk(el: Element, out: MutableList<ArticleBlock>) {
        for (child in el.children()) {
            // Figures and pictures yield their first image, captioned by the figcaption.
            if (child.tagName() == "figure" || child.tagName() == "picture") {
                val caption = child.selectFirst("figcaption")
                    ?.let { clean(it.text()) }?.takeIf { it.isNotBlank() }
                // Only the first `img` of a figure or picture is taken. Other sources in it are
                // skipped by the `continue`.
                child.selectFirst("img")?.let { image(it, caption) }?.let(out::add)
                continue
            }

            when (child.tagName()) {
                // Images inside a paragraph come before its text.
                "p" -> {
                    // Every image in the paragraph is emitted before the paragraph's text,
                    // whatever its position inside it.
                    child.select("img").forEach { image(it, null)?.let(out::add) }
                    paragraph(child)?.let(out::add)
                }
                // Navigation/related-link lists have high density; article lists do not.
                "ol", "ul" -> if (linkDensity(child) < 0.5) {
                    for (item in child.children()) {
                        if (item.tagName() != "li") continue
                        val text = clean(item.text())
                        // List items under 15 chars are dropped.
                        if (text.length >= 15) out += ArticleBlock.ListItem(text)
                    }
                }
                "img" -> image(child, null)?.let(out::add)
                "pre" -> clean(child.text()).takeIf { it.isNotBlank() }
                    ?.let { out += ArticleBlock.Paragraph(it) }
                // Tables are layout unless rows themselves contain article prose.
                "table" -> if (child.select("p").isNotEmpty()) walk(child, out)
                "blockquote" -> if (!isEmbed(child)) {
                    // A quote needs at least 10 chars to be kept.
                    clean(child.text()).takeIf { it.length >= 10 }?.let { out += ArticleBlock.Quote(it) }
                }
                "h1", "h2", "h3", "h4", "h5" -> clean(child.text())
                    .takeIf { it.length in 2..200 }?.let { out += ArticleBlock.Heading(it) }
                else -> {
                    // Some layouts omit paragraph tags around body text: a
                    // container with enough own text and no `<p>` children is
                    // split into lines; anything else is recursed into.
                    val ownText = clean(child.textNodes().joinToString(" ") { it.text() }).length
                    val hasBlockShape = child.children().any { it.tagName() == "p" }
                    // For example, a div with 120 chars of direct text and only `<span>`/`<br>`
                    // children is split into lines. One with any `<p>` child is recursed into
                    // instead.
                    if (ownText >= 80 && !hasBlockShape) {
                        for (line in looseParagraphs(child)) out += ArticleBlock.Paragraph(line)
                    } else {
                        walk(child, out)
                    }
                }
            }
        }
    }

    private fun paragraph(p: Element): ArticleBlock.Paragraph? {
        val text = clean(p.text())
        // A paragraph starting with `<!--` is skipped because it carries escaped markup, not
        // prose.
        if (text.isEmpty() || text.startsWith("<!--")) return null
        if (BOILERPLATE_LINE.matches(text)) return null
        // A paragraph of 140 chars or more is kept whatever its link density.
        if (text.length < 140 && linkDensity(p) > 0.6) return null
        return ArticleBlock.Paragraph(text)
    }

    private fun image(img: Element, caption: String?): ArticleBlock.Image? {
        val url = largestFromSrcset(
            img,
            img.attr("data-srcset").ifBlank { img.attr("srcset") },
        ) ?: listOf("data-src", "data-original", "data-lazy-src", "data-url", "src")
            .map { img.absUrl(it) }
            .firstOrNull { it.startsWith("http") }
            ?: return null
        // Checks are on the URL string, so any URL containing "pixel" or "spacer" anywhere is
        // rejected.
        if (url.endsWith(".svg") || url.endsWith(".gif") ||
            url.contains("pixel") || url.contains("spacer")
        ) return null
        val width = img.attr("width").toIntOrNull()
        val height = img.attr("height").toIntOrNull()
        // Missing or non-numeric dimensions pass. Only declared small sizes are rejected.
        if ((width != null && width < 200) || (height != null && height < 120)) return null
        // Captions are cut to 300 chars.
        return ArticleBlock.Image(url, caption?.take(300))
    }

    /**
     * The widest `srcset` candidate up to 1600, resolved against the element's
     * base URI. Entries without a descriptor count as 1.
     */
    private fun largestFromSrcset(img: Element, srcset: String): String? {
        if (srcset.isBlank()) return null
        return srcset.split(',')
            .map { it.trim() }
            .mapNotNull { entry ->
                val parts = entry.split(Regex("\\s+"))
                val url = parts.firstOrNull()?.takeIf(String::isNotBlank) ?: return@mapNotNull null
                // dropLast(1) strips the `w`/`x` unit, so "800w" gives 800 and "2x" gives 2. An
                // unparsable descriptor counts as 1.
                val width = parts.getOrNull(1)?.dropLast(1)?.toDoubleOrNull() ?: 1.0
                Pair(url, width)
            }
            // Skip candidates wider than 1600.
            .filter { it.second <= 1600 }
            .maxByOrNull { it.second }
            ?.first
            ?.let { runCatching { URL(URL(img.baseUri()), it).toString() }.getOrNull() }
    }

    private fun isEmbed(el: Element): Boolean {
        // Social-media embeds rendered as blockquotes.
        val cls = el.className()
        // These are substring matches, so any class containing "embed" qualifies.
        return "twitter" in cls || "instagram" in cls || "tiktok" in cls || "embed" in cls
    }

    // --- structured-data fallback ---

    private fun structuredBody(doc: Document): String? =
        doc.select("script[type=application/ld+json]")
            .mapNotNull { runCatching { JsonParser.parseString(it.data()) }.getOrNull() }
            .mapNotNull(::findArticleBody)
            .maxByOrNull { it.length }
            ?.takeIf { it.length >= MIN_TEXT_CHARS }

    /**
     * In an array, the first element that yields a body wins; later ones are not searched.
     */
    private fun findArticleBody(e: JsonElement): String? = when {
        e.isJsonArray -> e.asJsonArray.firstNotNullOfOrNull(::findArticleBody)
        e.isJsonObject -> {
            val obj = e.asJsonObject
            // A non-string `articleBody` such as an object is skipped, and the search falls
            // through to `@graph` and then `mainEntity`.
            obj.get("articleBody")?.takeIf { it.isJsonPrimitive }?.asString
                ?: obj.get("@graph")?.let(::findArticleBody)
                ?: obj.get("mainEntity")?.let(::findArticleBody)
        }
        else -> null
    }

    private fun structuredBlocks(body: String, title: String?): List<ArticleBlock> {
        // `articleBody` may be plain text or HTML; HTML is reduced to its
        // paragraphs, one per line. A body with at most one line is split
        // into sentence chunks instead.
        val plain = if ("</p>" in body) {
            // HTML is detected only by a closing `</p>`. Bodies without one are treated as plain
            // text, even if they contain other tags.
            Jsoup.parseBodyFragment(body).body().select("p").joinToString("\n") { it.text() }
        } else body
        val lines = plain
            .split(Regex("\\n+"))
            .map(::clean)
            .filter(String::isNotBlank)
        // For example, a single 1,500-char line becomes several chunks of about 350 chars or more
        // each.
        val paragraphs = (if (lines.size <= 1) sentenceChunks(lines.firstOrNull().orEmpty()) else lines)
            .filterNot { it.equals(title, ignoreCase = true) }
        return paragraphs.map { ArticleBlock.Paragraph(it) }
    }

    private fun sentenceChunks(text: String): List<String> {
        // The lookbehind keeps each sentence's closing punctuation attached to it.
        val sentences = text.split(Regex("(?<=[.!?。])\\s+"))
        val chunks = mutableListOf<String>()
        val current = StringBuilder()
        sentences.forEach { sentence ->
            if (current.isNotEmpty()) current.append(' ')
            current.append(sentence)
            // A chunk is emitted once it reaches 350 chars. One long sentence can make a single
            // chunk of any length.
            if (current.length >= 350) {
                chunks += current.toString()
                current.clear()
            }
        }
        // Leftover text under 350 chars becomes a final, shorter chunk.
        if (current.isNotBlank()) chunks += current.toString()
        return chunks
    }

    // --- finishing ---

    /**
     * Uses the first block image as header when none is set, drops that
     * leading image when it matches the header, and caps the block count.
     */
    private fun ExtractedArticle.finish(): ExtractedArticle {
        val firstImage = blocks.firstOrNull() as? ArticleBlock.Image
        val header = imageUrl ?: firstImage?.url
        // Only a leading image block is dropped, and only when it matches the header. When it
        // became the header itself, it always matches and is removed.
        val withoutHeader = if (firstImage != null && firstImage.url.sameImage(header)) {
            // The cap is applied after that drop, so up to MAX_BLOCKS content blocks remain.
            blocks.drop(1)
        } else blocks
        return copy(
            blocks = withoutHeader.take(MAX_BLOCKS),
            imageUrl = header,
        )
    }

    private fun String.sameImage(other: String?): Boolean {
        other ?: return false
        if (this == other) return true
        // The key is the file stem. For example, ".../photo.jpg?w=800" and ".../photo.webp" both
        // give "photo" and count as the same image.
        fun key(u: String): String =
            u.substringBefore('?').substringAfterLast('/').substringBefore('.')
        return key(this) == key(other)
    }

    /** Collapse whitespace and NBSP runs into single spaces. */
    private fun clean(text: String): String =
        text.replace('\u00A0', ' ').replace(Regex("\\s+"), " ").trim()

    private fun meta(doc: Document, vararg names: String): String? {
        for (name in names) {
            // Each name is tried as both `property` and `name`. Earlier names in the list take
            // priority.
            val value = doc.selectFirst("meta[property=$name], meta[name=$name]")
                ?.attr("content")
                ?.trim()
            if (!value.isNullOrBlank()) return value
        }
        return null
    }

    private fun absolute(doc: Document, maybeUrl: String): String? =
        runCatching {
            // The document location is preferred as the base, and the base URI is used when no
            // location is set.
            val base = doc.location().ifBlank { doc.baseUri() }
            URL(URL(base), maybeUrl).toString()
        }.getOrNull()?.takeIf { it.startsWith("http") }
}
