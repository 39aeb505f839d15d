package g3.videov2.module.medialoader.bean;

/**
 * A file row of the files loader, with its mime type.
 */
public class FileItem extends BaseItem {
    private String mime;

    public String getMime() {
        return mime;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }
}
