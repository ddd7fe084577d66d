/*
 * File helpers that create a file's parent directory and move a directory by renaming it.
 */
package app.util;

import java.io.File;

public abstract class FileUtil {

    /**
     * False when the file has no parent or mkdirs fails.
     */
    public static boolean ensureParentDirs(File file) {
        File parent = file.getParentFile();
        return parent != null && (parent.exists() || parent.mkdirs());
    }

    /**
     * Rejects a missing or non-directory source and a destination that exists as a file.
     */
    public static boolean moveDirectory(File src, File dst) {
        if (!src.exists() || !src.isDirectory() || (dst.exists() && !dst.isDirectory())) {
            return false;
        }
        FileUtil.ensureParentDirs(dst);
        return src.renameTo(dst);
    }
}
