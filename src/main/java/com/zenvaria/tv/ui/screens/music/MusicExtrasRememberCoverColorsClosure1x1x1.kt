/*
 * Turns a cover bitmap into a pair of Compose colors: a palette of at most 16 colors is generated,
 * five swatch colors are handed to CoverTint.pick, and any thrown exception yields null.
 */
package com.zenvaria.tv.ui.screens.music

import android.graphics.Bitmap
import androidx.compose.ui.graphics.Color
import androidx.palette.graphics.Palette
import androidx.palette.graphics.Target
import com.zenvaria.tv.music.CoverTint
import kotlinx.coroutines.CoroutineScope

/** Derives cover tints from the bitmap's palette; null when no tint fits or extraction fails. */
internal class MusicExtrasRememberCoverColorsClosure1x1x1(
  private val bitmap: Bitmap,
) : suspend (CoroutineScope) -> CoverColors? {
  override suspend fun invoke(scope: CoroutineScope): CoverColors? = runCatching {
    val palette = Palette.Builder(bitmap).maximumColorCount(16).generate()
    // Missing swatches pass as null; when pick returns null, the non-local return exits invoke
    // with null.
    val pick = CoverTint.pick(
      palette.getSwatchForTarget(Target.VIBRANT)?.rgb,
      palette.getSwatchForTarget(Target.LIGHT_VIBRANT)?.rgb,
      palette.dominantSwatch?.rgb,
      palette.getSwatchForTarget(Target.DARK_VIBRANT)?.rgb,
      palette.getSwatchForTarget(Target.MUTED)?.rgb,
    ) ?: return null
    CoverColors(Color(pick.first), Color(pick.second))
  }.getOrNull()
}
