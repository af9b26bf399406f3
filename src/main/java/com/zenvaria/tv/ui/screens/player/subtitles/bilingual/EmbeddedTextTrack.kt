package com.zenvaria.tv.ui.screens.player.subtitles.bilingual

/**
 * One selectable text stream inside the playing container.
 */
data class EmbeddedTextTrack(
  val trackId: Int,
  val formatId: String?,
  val languageTag: String?,
  val label: String?,
  val mimeType: String?,
  val codecs: String?,
  val isForced: Boolean = false,
) {
  /**
   * Derived on each read from languageTag and label.
   */
  val language: SubtitleLanguage? get() = SubtitleLanguage.ofTrack(languageTag, label)

  /**
   * True for image-based subtitle formats (PGS, VobSub, DVB), which carry no
   * text to translate.
   */
  val isBitmap: Boolean
    get() = listOfNotNull(mimeType, codecs).any {
      it.contains("pgs", ignoreCase = true) ||
        it.contains("vobsub", ignoreCase = true) ||
        it.contains("dvbsubs", ignoreCase = true)
    }
}
