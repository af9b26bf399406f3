/*
 * Holds a single Uri constant for TV preview programs, parsed once when the class loads.
 */
package unnamed;

import android.net.Uri;

public abstract class TvPreviewContract implements RepeatableContentHashCode, ChannelContract, BaseContract {
    public static final Uri previewProgramUri = Uri.parse("content://android.media.tv/preview_program");
}
