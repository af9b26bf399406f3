/*
 * Robolectric tests for feed parsing, cross-provider merging, topic classification and article
 * text extraction. Each test builds its input inline and checks the exact output.
 */
package com.zenvaria.tv.data.news

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Feed parsing, merging and topic rules that the headlines rest on. */
@RunWith(RobolectricTestRunner::class)
class NewsParsersTest {
    /**
     * Shared fixture handed to parseFeed; only the Atom test uses it.
     */
    private val provider = NewsProvider("p", "P", "https://news.example/rss", "en")

    @Test
    fun atomEntriesParseWithDatesImagesAndAuthors() {
        // This value is the first entry's updated time in epoch milliseconds, so its publishedAt
        // equals now. The second entry's updated time lies after now and comes back null.
        val now = 1_700_000_000_000L
        val xml = """<feed xmlns="http://www.w3.org/2005/Atom" xmlns:media="http://search.yahoo.com/mrss/">
            <title>Atom</title>
            <entry><title>One</title><link rel="related" href="https://x.example/r"/><link href="https://news.example/1"/>
              <updated>2023-11-14T22:13:20Z</updated><author><name>Ann</name></author>
              <media:content url="https://img.example/s.jpg" width="100"/><media:content url="https://img.example/l.jpg" width="900"/></entry>
            <entry><title>Future</title><link href="https://news.example/2"/><updated>2030-01-01T00:00:00Z</updated>
              <author><name>a@b.example</name></author></entry>
            <entry><title>Dup</title><link href="https://news.example/1"/></entry>
            <entry><title></title><link href="https://news.example/3"/></entry>
        </feed>"""
        val items = NewsParsers.parseFeed(xml, provider, now)
        // Dup is dropped because its link repeats the first entry's, and the entry with an empty
        // title is dropped as well.
        assertEquals(listOf("One", "Future"), items.map { it.title })
        assertEquals("https://news.example/1", items[0].link)
        assertEquals(now, items[0].publishedAt)
        // Of the two media:content images, the wider one (900 against 100) wins. The link used is
        // the one without rel, not the related one.
        assertEquals("https://img.example/l.jpg", items[0].imageUrl)
        assertEquals("Ann", items[0].author)
        assertNull(items[1].publishedAt)
        // An author name shaped like an email address comes back null.
        assertNull(items[1].author)
        assertEquals("Atom", NewsParsers.feedTitle(xml))
    }

    @Test
    fun mergeInterleavesAndDropsRepeatedLinksAndTitles() {
        fun a(link: String, title: String, p: String) = NewsArticle(link = link, title = title, providerId = p)
        val merged = NewsMerge.interleave(listOf(
            listOf(a("1", "Alpha", "x"), a("2", "Beta", "x"), a("3", "Gamma", "x")),
            listOf(a("1", "Other", "y"), a("4", " alpha ", "y")),
        ))
        // In the second list, Other repeats link 1 and " alpha " matches Alpha once trimmed and
        // compared without case, so only the first list's three links remain.
        assertEquals(listOf("1", "2", "3"), merged.map { it.link })
    }

    @Test
    fun classifierReadsCategoriesAndLinkSections() {
        val article = NewsArticle(
            link = "https://news.example/edition/technology/2024/story",
            title = "t", providerId = "p", categories = listOf("Science & Health"),
        )
        // The category "Science & Health" yields SCIENCE and HEALTH, and the link's technology
        // segment adds TECH even though it follows another segment.
        assertEquals(
            setOf(NewsTopic.TECH, NewsTopic.SCIENCE, NewsTopic.HEALTH),
            NewsTopicClassifier.topicsOf(article),
        )
        // An unparsable link with no categories gives an empty set rather than an error.
        assertEquals(emptySet<NewsTopic>(), NewsTopicClassifier.topicsOf(article.copy(link = "not a uri", categories = emptyList())))
    }

    @Test
    fun classifierReadsTheLinksFirstSection() {
        val article = NewsArticle(link = "https://news.example/world/2024/story", title = "t", providerId = "p")
        // Only world maps to a topic; the later segments 2024 and story add nothing.
        assertEquals(setOf(NewsTopic.WORLD), NewsTopicClassifier.topicsOf(article))
    }

    @Test
    fun extractorDropsCapitalisedPromoLines() {
        val prose = "Plain prose sentence for the reader. ".repeat(12).trim()
        val html = "<p>Advertisement</p><p>$prose</p><p>Read more about this story</p>"
        val article = NewsArticleExtractor.fromFeedContent(html, "https://news.example/a")
        // Advertisement and the Read more line are dropped, leaving the twelve-sentence prose as a
        // single paragraph; a null article fails the assertion.
        assertEquals(listOf(ArticleBlock.Paragraph(prose)), article?.blocks)
    }
}
