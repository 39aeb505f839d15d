/*
 * Adds pixel size, frame rate and a selection flag to the fields kept by BaseItem.
 */
package g3.videov2.module.medialoader.bean;

public class MediaItem extends BaseItem {

    /**
     * Selection state, false by default and changed only through setChecked.
     */
    private boolean checked;
    /**
     * Width and height stay 0 unless the full constructor is used.
     */
    public int width = 0;
    public int height = 0;
    /**
     * Frames per second; 0 until the picker reads it from the file.
     */
    public int frameRate = 0;


    public MediaItem() {
    }

    public MediaItem(int id, String displayName, String path) {
        super(id, displayName, path);
    }

    public MediaItem(int id, String displayName, String path, long size) {
        super(id, displayName, path, size);
    }

    /**
     * Size, modified time and duration go to BaseItem, while width and height are kept here.
     */
    public MediaItem(int id, String displayName, String path, long size, long modified, long duration, int width, int height) {
        super(id, displayName, path, size, modified, duration);
        this.width = width;
        this.height = height;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
