/*
 * Sets one accessibility property on a View, selected by kind: 0 screen-reader focusable, 1 pane
 * title, anything else heading. When the platform SDK is at least minSdk, applyTag calls the
 * ViewPropertyHelper setter and stops. Otherwise it reads the old value from the view tag under
 * tagKey, counting a tag of the wrong type as null, and compares it with the new one. Only when
 * they differ does it make sure the view has an AccessibilityDelegateAdapter, store the new value
 * in the tag and send a notification with typeId.
 */
package unnamed;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;

public final class ViewTagSetter {
    public final byte kind;
    public final int tagKey;
    public final Class viewTagType;
    public final byte typeId;
    public final byte minSdk;

    public ViewTagSetter(int tagKey, Class viewTagType, int typeId, int minSdk, byte kind) {
        this.kind = kind;
        this.tagKey = tagKey;
        this.viewTagType = viewTagType;
        // Both are narrowed to byte, keeping the low 8 bits, so values above 127 become negative.
        this.typeId = (byte) typeId;
        this.minSdk = (byte) minSdk;
    }

    public final void applyTag(View view, Object obj) {
        boolean z;
        // On new enough platforms the value is set directly and no tag is read or written.
        if (Build.VERSION.SDK_INT >= this.minSdk) {
            switch (this.kind) {
                case 0:
                    ViewPropertyHelper.setScreenReaderFocusable(view, (Boolean) obj);
                    break;
                case 1:
                    ViewPropertyHelper.setAccessibilityPaneTitle(view, (CharSequence) obj);
                    break;
                default:
                    ViewPropertyHelper.setAccessibilityHeading(view, (Boolean) obj);
                    break;
            }
            return;
        }
        // Older platforms keep the value in a view tag instead
        Object tag;
        AccessibilityDelegateAdapter accessibilityDelegateAdapter = null;
        Object tag2;
        int i = this.tagKey;
        if (Build.VERSION.SDK_INT >= this.minSdk) {
            switch (this.kind) {
                case 0:
                    tag = ViewPropertyHelper.isScreenReaderFocusable(view);
                    break;
                case 1:
                    tag = ViewPropertyHelper.getAccessibilityPaneTitle(view);
                    break;
                default:
                    tag = ViewPropertyHelper.isAccessibilityHeading(view);
                    break;
            }
        } else {
            // A tag that is not an instance of viewTagType is treated as no value, the same as a
            // missing tag.
            tag2 = view.getTag(i);
            if (this.viewTagType.isInstance(tag2)) {
                tag = tag2;
            } else {
                tag = null;
            }

        }

        boolean z3 = false;
        switch (this.kind) {
            case 0:
                boolean z4;
                boolean z5;
                boolean z6;
                // Null and false both count as false: with a null tag and Boolean.FALSE as the new
                // value, both sides are false, so nothing changes and no tag is written.
                if (tag == null || !((Boolean) tag).booleanValue()) {
                    z4 = false;
                } else {
                    z4 = true;
                }
                if (obj == null || !((Boolean) obj).booleanValue()) {
                    z5 = false;
                } else {
                    z5 = true;
                }
                if (z4 == z5) {
                    z6 = true;
                } else {
                    z6 = false;
                }

                if (!z6) {
                    z3 = true;
                }

                z = z3;
                break;
            case 1:
                // TextUtils.equals treats two nulls as equal and compares contents otherwise, so
                // setting the same title again is skipped.
                z = !TextUtils.equals((CharSequence) tag, (CharSequence) obj);
                break;
            default:
                boolean z7;
                boolean z8;
                boolean z9;
                if (tag == null || !((Boolean) tag).booleanValue()) {
                    z7 = false;
                } else {
                    z7 = true;
                }
                if (obj == null || !((Boolean) obj).booleanValue()) {
                    z8 = false;
                } else {
                    z8 = true;
                }
                if (z7 == z8) {
                    z9 = true;
                } else {
                    z9 = false;
                }

                if (!z9) {
                    z3 = true;
                }

                z = z3;
                break;
        }

        if (z) {
            View.AccessibilityDelegate accessibilityDelegate = ViewCompatHelper.getAccessibilityDelegate(view);
            if (accessibilityDelegate != null) {
                // A wrapper already installed gives back its compat delegate for reuse; any other
                // platform delegate is wrapped in a new adapter.
                if (accessibilityDelegate instanceof AccessibilityDelegateWrapper) {
                    accessibilityDelegateAdapter = ((AccessibilityDelegateWrapper) accessibilityDelegate).delegateCompat;
                } else {
                    accessibilityDelegateAdapter = new AccessibilityDelegateAdapter(accessibilityDelegate);
                }
            }

            tag = accessibilityDelegateAdapter;
            // A view with no delegate gets a fresh adapter, so one is in place before the tag and
            // notification that follow.
            if (tag == null) {
                tag = new AccessibilityDelegateAdapter();
            }

            ViewCompatHelper.setAccessibilityDelegate(view, (AccessibilityDelegateAdapter) tag);
            // The new value is stored under tagKey, where the next call reads it back as the old
            // value to compare against.
            view.setTag(i, obj);
            // typeId is passed along with the view to identify the kind of change being reported.
            ViewCompatHelper.notifyAccessibilityStateChanged(this.typeId, view);
        }
    }
}
