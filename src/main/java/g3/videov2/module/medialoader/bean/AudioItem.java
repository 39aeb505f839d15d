package g3.videov2.module.medialoader.bean;

/**
 * An audio row of the device music list.
 */
public class AudioItem extends BaseItem {

    public AudioItem() {
    }

    public AudioItem(int id, String displayName, String path, long size, long modified, long duration) {
        super(id, displayName, path, size, modified, duration);
    }
}
