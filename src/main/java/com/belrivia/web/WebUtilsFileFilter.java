package com.belrivia.web;

import java.io.File;
import java.io.FileFilter;

/**
 * File filter that delegates to {@link WebUtilsKt}.
 */
public final class WebUtilsFileFilter implements FileFilter {

    /**
     * Suitable for File.listFiles(FileFilter) to keep only the files that isImageOrTempFile
     * accepts.
     */
    @Override
    public boolean accept(final File file) {
        return WebUtilsKt.isImageOrTempFile(file);
    }
}
