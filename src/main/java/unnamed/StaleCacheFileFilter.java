/*
 * A FileFilter for listing the cache folder that leaves out the plugin's current recording file.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the recordings left in the cache folder, all but the plugin's current one.
 */
public final class StaleCacheFileFilter implements FileFilter {
    public final AudioMediaPlugin plugin;

    public StaleCacheFileFilter(AudioMediaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean accept(File file) {
        String name = file.getName();
        // Directories and files without the audio- prefix or .m4a suffix are rejected; a null
        // recordingFile excludes nothing.
        return file.isFile() && name.startsWith("audio-") && name.endsWith(".m4a") && !file.equals(plugin.recordingFile);
    }
}
