/*
 * Local HTTP content server for this machine. It stands in for the hosts the app downloads its content
 * from (the Firebase Storage buckets, the *.example asset hosts, the template CDN), which can't be had
 * here, and serves the sample data in stubs/content: a request for /<host>/<path> answers with the file
 * stubs/content/<host>/<path> (the path decoded, so "o/API%2Fa%2Fb.json" is o/API/a/b.json), else 404.
 * In .json files the text {{SERVER}} is replaced by the server's own address, so the lists can point at
 * the files beside them. A name that is both a file and a folder (object stores allow it) keeps its own
 * bytes in <folder>/_object. Byte ranges are served for the players.
 *
 * In the JVM: ContentServer.start() starts it on a free port and sets the setting (ContentUrl) so the
 * app's base URLs point here; ContentServer.stop() stops it and clears the setting.
 * Alone: java lib.contentserver.ContentServer [port] [folder] prints its address and serves until killed.
 */
package lib.contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ContentServer {
    /** The folder served when none is given: the system property "content.server.root", else stubs/content. */
    public static final String ROOT_PROPERTY = "content.server.root";
    public static final String PLACEHOLDER = "{{SERVER}}";

    private static HttpServer server;
    private static ExecutorService executor;
    private static String url;

    private ContentServer() {}

    /** Starts the server on a free port over the default folder (once) and sets the setting; returns its address. */
    public static synchronized String start() throws IOException {
        return start(0, defaultRoot());
    }

    public static synchronized String start(int port, File root) throws IOException {
        if (server != null) {
            return url;
        }
        File folder = root.getCanonicalFile();
        if (!folder.isDirectory()) {
            throw new IOException("No content folder " + folder);
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        url = "http://" + loopback.getHostAddress() + ":" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            try {
                serve(exchange, folder);
            } finally {
                exchange.close();
            }
        });
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "content-server");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.start();
        previousSetting = System.getProperty(ContentUrl.PROPERTY);
        System.setProperty(ContentUrl.PROPERTY, url);
        return url;
    }

    private static String previousSetting;

    /** Stops the server and puts the setting back as it was before start. */
    public static synchronized void stop() {
        if (server == null) {
            return;
        }
        server.stop(0);
        executor.shutdownNow();
        if (url.equals(System.getProperty(ContentUrl.PROPERTY))) {
            if (previousSetting != null) {
                System.setProperty(ContentUrl.PROPERTY, previousSetting);
            } else {
                System.clearProperty(ContentUrl.PROPERTY);
            }
        }
        server = null;
        executor = null;
        url = null;
    }

    /** The address of the running server, or null. */
    public static synchronized String url() {
        return url;
    }

    static File defaultRoot() {
        String root = System.getProperty(ROOT_PROPERTY);
        if (root != null && !root.isEmpty()) {
            return new File(root);
        }
        // Tests and the start command run from the project folder or below it.
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        while (dir != null && !new File(dir, "stubs/content").isDirectory()) {
            dir = dir.getParentFile();
        }
        return new File(dir == null ? new File(".") : dir, "stubs/content");
    }

    private static void serve(HttpExchange exchange, File root) throws IOException {
        String method = exchange.getRequestMethod();
        boolean head = "HEAD".equals(method);
        if (!head && !"GET".equals(method)) {
            send(exchange, 405, "text/plain", "Method not allowed".getBytes(StandardCharsets.UTF_8), false);
            return;
        }
        File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
        if (file.isDirectory()) {
            file = new File(file, "_object");
        }
        if (!file.getPath().startsWith(root.getPath() + File.separator) || !file.isFile()) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8), head);
            return;
        }
        String type = contentType(file.getName());
        if (file.getName().endsWith(".json")) {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            send(exchange, 200, type, text.replace(PLACEHOLDER, url()).getBytes(StandardCharsets.UTF_8), head);
            return;
        }
        long length = file.length();
        long start = 0;
        long end = length - 1;
        int status = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String[] bounds = range.substring(6).split("-", -1);
            try {
                if (bounds[0].isEmpty()) {
                    start = Math.max(0, length - Long.parseLong(bounds[1]));
                } else {
                    start = Long.parseLong(bounds[0]);
                    if (!bounds[1].isEmpty()) {
                        end = Math.min(end, Long.parseLong(bounds[1]));
                    }
                }
            } catch (NumberFormatException e) {
                start = 0;
                end = length - 1;
            }
            if (start >= length || start > end) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                send(exchange, 416, "text/plain", new byte[0], head);
                return;
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }
        long count = end - start + 1;
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (head) {
            exchange.getResponseHeaders().set("Content-Length", Long.toString(count));
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, count);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
            in.seek(start);
            byte[] buffer = new byte[8192];
            while (count > 0) {
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, count));
                if (n < 0) {
                    break;
                }
                out.write(buffer, 0, n);
                count -= n;
            }
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body, boolean head) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if (head) {
            exchange.getResponseHeaders().set("Content-Length", Integer.toString(body.length));
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String contentType(String name) {
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (extension) {
            case "json": return "application/json; charset=utf-8";
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "gif": return "image/gif";
            case "mp3": return "audio/mpeg";
            case "m4a": return "audio/mp4";
            case "mp4": case "m4v": return "video/mp4";
            case "zip": return "application/zip";
            case "ttf": return "font/ttf";
            default: return "application/octet-stream";
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File root = args.length > 1 ? new File(args[1]) : defaultRoot();
        System.out.println(start(port, root));
        Thread.currentThread().join();
    }
}
