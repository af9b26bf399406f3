package com.zenvaria.tv.data.telegram

/**
 * Kinds of results a search can be limited to.
 */
enum class TelegramSearchFilter { ALL, VIDEO, DOCUMENT }
