/*
 * The one setting that points the app's content hosts (the Firebase Storage buckets, the *.example asset
 * hosts, the template CDN) at the local content server of this machine (ContentServer, beside this file):
 * the system property "content.server.url", else the environment variable CONTENT_SERVER_URL, e.g.
 * "http://127.0.0.1:8765". With the setting, map("https://host/path?q") gives "<setting>/host/path?q";
 * without it every URL stays as the code wrote it. lib.managerstorage.ManagerStorage reads the same setting.
 */
package lib.contentserver;

public final class ContentUrl {
    public static final String PROPERTY = "content.server.url";
    public static final String ENV = "CONTENT_SERVER_URL";

    private ContentUrl() {}

    /** The setting without a trailing "/", or null when it is not set. */
    public static String base() {
        String base = System.getProperty(PROPERTY);
        if (base == null || base.isEmpty()) {
            base = System.getenv(ENV);
        }
        if (base == null || base.isEmpty()) {
            return null;
        }
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base;
    }

    /** The URL on the content server when the setting is present, else the URL unchanged. */
    public static String map(String url) {
        String base = base();
        if (base == null || url == null || url.startsWith(base + "/")) {
            return url;
        }
        int scheme = url.indexOf("://");
        if (scheme < 0 || !url.startsWith("http")) {
            return url;
        }
        return base + "/" + url.substring(scheme + 3);
    }
}
