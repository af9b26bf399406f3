package com.zenvaria.tv.data.telegram

/**
 * A video file posted in a Telegram chat, as found by a search.
 *
 * @property fileId Telegram's local file id, used by [TelegramStreamingProxy] to stream the file.
 */
data class TelegramVideoMessage(
    val chatId: Long,
    val chatTitle: String,
    val messageId: Long,
    val fileId: Int,
    val fileName: String,
    val fileSize: Long,
    val caption: String = "",
    val mimeType: String = ""
)
