/*
 * Collects the whole tree depth-first in the constructor, so files created or deleted later do not
 * change what it returns.
 */
package unnamed;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Iterator;

/**
 * Every file and folder of a FileTreeWalker's tree, root included, children before their folder,
 * so that deleting in this order empties the tree. A missing root gives nothing.
 */
public final class FileTreeIterator implements Iterator<File> {
    public final ArrayDeque<File> pending = new ArrayDeque<>();

    public FileTreeIterator(FileTreeWalker walker) {
        add(walker.root);
    }

    private void add(File file) {
        if (!file.exists())
            return;
        // listFiles gives null for a plain file or a folder that cannot be read, and that entry is
        // then listed alone.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                add(child);
            }
        }
        // Each folder is added after its children: for root/a/b.txt the order is b.txt, a, root.
        pending.add(file);
    }

    @Override
    public boolean hasNext() {
        return !pending.isEmpty();
    }

    @Override
    public File next() {
        // Once empty, this throws NoSuchElementException, as ArrayDeque.remove does.
        return pending.remove();
    }
}
