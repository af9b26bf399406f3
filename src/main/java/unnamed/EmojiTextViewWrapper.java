/*
 * Wraps a TextViewEmojiHelper for a TextView and forwards enabling and input-filter calls to it
 * only when EmojiCompatState reports configuration. Otherwise filterInputs returns the array
 * unchanged and setEnabled does nothing.
 */
package unnamed;

import android.text.InputFilter;
import android.widget.TextView;

public final class EmojiTextViewWrapper extends EmojiHelperBase {
    public final TextViewEmojiHelper emojiHelper;

    @Override
    public final void setEnabled(final boolean b) {
        if (!EmojiCompatState.isConfigured()) {
            return;
        }
        this.emojiHelper.setEnabled(b);
    }

    @Override
    public final void setEnabledInternal(final boolean b) {
        // Before configuration the flag is stored on the helper directly, so it is kept without
        // running the helper's own logic.
        if (!EmojiCompatState.isConfigured()) {
            this.emojiHelper.enabled = b;
            return;
        }
        this.emojiHelper.setEnabledInternal(b);
    }

    @Override
    public final InputFilter[] filterInputs(final InputFilter[] array) {
        if (!EmojiCompatState.isConfigured()) {
            return array;
        }
        return this.emojiHelper.filterInputs(array);
    }

    public EmojiTextViewWrapper(final TextView textView) {
        this.emojiHelper = new TextViewEmojiHelper(textView);
    }
}
