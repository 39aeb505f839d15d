package g3.videov2.module.medialoader.bean;

import java.util.List;

/**
 * Result of a video load: the bucket folders and the flat list of videos.
 */
public class VideoResult {
    private final List<VideoFolder> folders;
    private final List<VideoItem> items;

    public VideoResult(List<VideoFolder> folders, List<VideoItem> items) {
        this.folders = folders;
        this.items = items;
    }

    public List<VideoFolder> getFolders() {
        return folders;
    }

    public List<VideoItem> getItems() {
        return items;
    }
}
