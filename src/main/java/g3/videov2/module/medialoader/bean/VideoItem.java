package g3.videov2.module.medialoader.bean;

/**
 * A video row of the video picker.
 */
public class VideoItem extends BaseItem {

    public VideoItem() {
    }

    public VideoItem(int id, String displayName, String path, long size, long modified, long duration) {
        super(id, displayName, path, size, modified, duration);
    }
}
