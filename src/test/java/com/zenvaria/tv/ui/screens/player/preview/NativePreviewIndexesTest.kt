package com.zenvaria.tv.ui.screens.player.preview

import com.zenvaria.tv.data.model.StreamPreviewMetadata
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Preview addresses under a stream's preview server (serverPreviewUrl). */
class NativePreviewIndexesTest {

    @Test
    fun segmentsGoUnderTheServerPathWithoutItsQueryAndASegmentCannotLeaveIt() {
        val metadata = StreamPreviewMetadata(serverUrl = "https://previews.example.test/base/?token=abc#top")
        assertEquals(
            "https://previews.example.test/base/movie%201/index.json",
            serverPreviewUrl(metadata, "movie 1", "index.json").toString(),
        )
        // A slash inside a segment is encoded, so "../x" stays one segment under the server path.
        assertEquals(
            "https://previews.example.test/base/..%2Fsecret",
            serverPreviewUrl(metadata, "../secret").toString(),
        )
    }

    @Test
    fun noServerAnUnreadableOneOrOneCarryingCredentialsGivesNoAddress() {
        assertNull(serverPreviewUrl(StreamPreviewMetadata(serverUrl = null), "index.json"))
        assertNull(serverPreviewUrl(StreamPreviewMetadata(serverUrl = "not a url"), "index.json"))
        assertNull(serverPreviewUrl(StreamPreviewMetadata(serverUrl = "https://user:secret@previews.example.test/"), "index.json"))
        assertNull(serverPreviewUrl(StreamPreviewMetadata(serverUrl = "https://user@previews.example.test/"), "index.json"))
    }
}
