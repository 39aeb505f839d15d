package g3.videov2.module.medialoader.bean;

/**
 * The kinds of document a files load can look for.
 */
public enum FileType {
    DOC(new FileProperty(".pdf", ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx", ".txt")),
    ZIP(new FileProperty(".zip", ".rar", ".7z")),
    APK(new FileProperty(".apk"));

    private final FileProperty property;

    FileType(FileProperty property) {
        this.property = property;
    }

    public FileProperty getProperty() {
        return property;
    }
}
