/*
 * Adapts isPreviewCacheFile to java.io.FileFilter, so File.listFiles with this filter keeps only
 * the files that method accepts.
 */
package com.zenvaria.tv.ui.screens.player.preview;

import java.io.File;
import java.io.FileFilter;

public final class PreviewFrameFileFilter implements FileFilter {
    @Override
    public final boolean accept(File file) { return SeekPreviewFrameProvider$2.isPreviewCacheFile(file); }
}
