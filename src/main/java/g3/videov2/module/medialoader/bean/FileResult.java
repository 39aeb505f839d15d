package g3.videov2.module.medialoader.bean;

import java.util.List;

/**
 * Result of a files load: the items and their total size in bytes.
 */
public class FileResult {
    private final long totalSize;
    private final List<FileItem> items;

    public FileResult(long totalSize, List<FileItem> items) {
        this.totalSize = totalSize;
        this.items = items;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public List<FileItem> getItems() {
        return items;
    }
}
