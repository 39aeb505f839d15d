package g3.videov2.module.medialoader.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of a photo or video load: the folders and the flat list of items; the photo load also
 * fills the GIF folders and items.
 */
public class MediaResult {
    public List<MediaFolder> folders = new ArrayList<>();
    public List<MediaItem> items = new ArrayList<>();
    public List<MediaFolder> listFoldersGif = new ArrayList<>();
    public List<MediaItem> listItemGif = new ArrayList<>();

    public MediaResult() {
    }

    public MediaResult(List<MediaFolder> folders, List<MediaItem> items) {
        this.folders = folders;
        this.items = items;
    }

    public List<MediaFolder> getListFolders() {
        return folders;
    }

    public List<MediaItem> getItems() {
        return items;
    }
}
