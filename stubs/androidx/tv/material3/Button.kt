// Stand-in for androidx.tv.material3's Button (androidx.tv:tv-material), which no registry here
// serves: only the parameters the app passes, drawn by compose material3's Button.
package androidx.tv.material3

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** A button that runs [onClick] when pressed (OK on a D-pad, or a touch) while [enabled]. */
@Composable
fun Button(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    content: @Composable RowScope.() -> Unit,
) {
    // Drawn as material3's Button, without the focus scaling the TV Button applies.
    androidx.compose.material3.Button(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        content = content,
    )
}
