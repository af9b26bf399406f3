/*
 * Zero-argument callback that fires the long-press haptic for a reorderable list through the given
 * HapticFeedback. kind 0 calls the drag-handle reorder column's helper and any other value calls
 * the drag-reorderable list's helper. The helper's return value is passed back.
 */
package unnamed;

import androidx.compose.ui.hapticfeedback.HapticFeedback;

import com.zenvaria.tv.ui.components.DragHandleReorderColumnKt;
import com.zenvaria.tv.ui.components.DragReorderableListKt;

public final class HapticFeedbackAction implements ZeroArgFunction {
    public final HapticFeedback feedback;
    public final byte kind;

    public HapticFeedbackAction(HapticFeedback feedback, byte kind) {
        this.kind = kind;
        this.feedback = feedback;
    }

    @Override
    public final Object invoke() {
        HapticFeedback feedback = this.feedback;
        switch (this.kind) {
            case 0:
                return DragHandleReorderColumnKt.performLongPressHaptic(feedback);
            default:
                return DragReorderableListKt.performLongPressHaptic(feedback);
        }
    }
}
