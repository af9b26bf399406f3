// Stand-in for androidx.tv.material3's Icon (androidx.tv:tv-material), which no registry here
// serves: only the parameters the app passes, drawn by compose material3's Icon.
package androidx.tv.material3

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/** [imageVector] drawn in [tint]. */
@Composable
fun Icon(
    imageVector: ImageVector,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    tint: Color = Color.Unspecified,
) {
    // An unset tint keeps the vector's own colours; the TV Icon tints with LocalContentColor.
    androidx.compose.material3.Icon(
        imageVector = imageVector,
        contentDescription = contentDescription,
        modifier = modifier,
        tint = tint,
    )
}
