/*
 * Holds only the root; the walk and its order are in FileTreeIterator.
 */
package unnamed;

import java.io.File;

/**
 * The tree of files and folders under root, walked by FileTreeIterator.
 */
public final class FileTreeWalker {
    public final File root;

    public FileTreeWalker(File root) {
        this.root = root;
    }
}
