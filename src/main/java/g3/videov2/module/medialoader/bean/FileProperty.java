package g3.videov2.module.medialoader.bean;

/**
 * Which files a files load returns: those whose names end in one of the suffixes (".pdf", ...).
 */
public class FileProperty {
    private final String[] suffixes;

    public FileProperty(String... suffixes) {
        this.suffixes = suffixes;
    }

    public String[] getSuffixes() {
        return suffixes;
    }
}
