package androidx.core.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Stand-in for AndroidX's FileProvider, which no registry here serves: only getUriForFile, with
 * the cache folder as its one root.
 */
public class FileProvider {
    /** The content URI of authority and the file's path under the cache folder. */
    public static Uri getUriForFile(Context context, String authority, File file) {
        String root = context.getCacheDir().getAbsolutePath() + File.separator;
        String path = file.getAbsolutePath();
        if (!path.startsWith(root))
            throw new IllegalArgumentException("Failed to find configured root that contains " + path);
        // AndroidX's FileProvider puts the name of a root set in the provider's XML paths ahead of
        // the file's path, while this stub gives only the path under the cache folder.
        return new Uri.Builder().scheme("content").authority(authority).path(path.substring(root.length())).build();
    }
}
