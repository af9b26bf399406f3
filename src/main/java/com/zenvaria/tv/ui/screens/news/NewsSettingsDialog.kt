/*
 * Names the two news settings dialogs: topics and sources.
 */
package com.zenvaria.tv.ui.screens.news

enum class NewsSettingsDialog { TOPICS, SOURCES }
