/*
 * Holds the columns shared by media rows, filled either by setters or by a chain of constructors
 * where each longer form calls the shorter one and sets one more field.
 */
package g3.videov2.module.medialoader.bean;

/**
 * One media row: MediaStore id, display name, file path, size in bytes, modified time (seconds) and
 * duration in milliseconds (0 when unknown).
 */
public class BaseItem {
    private int id;
    private String displayName;
    private String path;
    private long size;
    private long modified;
    private long duration;

    public BaseItem() {
    }

    /**
     * Fields not passed stay at Java defaults, so this form leaves size, modified and duration at
     * 0.
     */
    public BaseItem(int id, String displayName, String path) {
        this.id = id;
        this.displayName = displayName;
        this.path = path;
    }

    public BaseItem(int id, String displayName, String path, long size) {
        this(id, displayName, path);
        this.size = size;
    }

    /**
     * Built as the four-argument form plus the modified time; duration stays 0.
     */
    public BaseItem(int id, String displayName, String path, long size, long modified) {
        this(id, displayName, path, size);
        this.modified = modified;
    }

    /**
     * The full form used by AudioItem, VideoItem and MediaLoader, which pass all six cursor
     * columns.
     */
    public BaseItem(int id, String displayName, String path, long size, long modified, long duration) {
        this(id, displayName, path, size, modified);
        this.duration = duration;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getModified() {
        return modified;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
