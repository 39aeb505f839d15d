/*
 * Groups media items of one bucket under its id, name and cover; since identity rests on the id
 * alone, list lookups such as contains or indexOf find the existing folder for a row's bucket even
 * when name or cover differ.
 */
package g3.videov2.module.medialoader.bean;

import java.util.ArrayList;
import java.util.Objects;

/**
 * A bucket folder of media items. Two folders are equal when their bucket ids are, which is how the
 * loaders group rows into folders.
 */
public class MediaFolder {
    private String id;
    private String name;
    private String cover;
    /**
     * Starts empty, so addItem works at once; setListMediaItem stores the given list itself.
     */
    private ArrayList<MediaItem> listMediaItem = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public ArrayList<MediaItem> getListMediaItem() {
        return listMediaItem;
    }

    public void setListMediaItem(ArrayList<MediaItem> listMediaItem) {
        this.listMediaItem = listMediaItem;
    }

    public void addItem(MediaItem item) {
        listMediaItem.add(item);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MediaFolder)) return false;
        // Objects.equals treats two null ids as equal, so all folders without an id match one
        // another.
        return Objects.equals(id, ((MediaFolder) o).id);
    }

    @Override
    public int hashCode() {
        // Hashes the same id that equals compares, so equal folders land in the same hash bucket.
        return Objects.hashCode(id);
    }
}
