/*
 * Accepts any file whose name ends in ".hangar", with case-sensitive matching, and ignores the
 * directory; filter is a shared instance.
 */
package app.source;

import java.io.File;
import java.io.FilenameFilter;

public final class HangarFilter implements FilenameFilter {
    public static final FilenameFilter filter = new HangarFilter();

    @Override
    public boolean accept(final File directory, final String fileName) {
        return fileName.endsWith(".hangar");
    }
}
