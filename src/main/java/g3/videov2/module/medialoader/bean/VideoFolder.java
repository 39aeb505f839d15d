/*
 * Holds one video bucket; MediaLoader.loadVideos fills it by copying id, name and cover from a
 * MediaFolder and adding each converted video.
 */
package g3.videov2.module.medialoader.bean;

import java.util.ArrayList;

/**
 * A bucket folder of videos; the cover is the path of its first video.
 */
public class VideoFolder {
    private String id;
    private String name;
    private String cover;
    /**
     * Starts empty; the VideoItem objects added here also sit in the result's flat list, so a
     * change to one shows in both.
     */
    private ArrayList<VideoItem> items = new ArrayList<>();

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

    public ArrayList<VideoItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<VideoItem> items) {
        this.items = items;
    }

    public void addItem(VideoItem item) {
        items.add(item);
    }
}
