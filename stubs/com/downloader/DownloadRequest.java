/*
 * Stand-in for PRDownloader (com.mindorks.android:prdownloader, not served): only the members the app
 * calls. It really downloads: an HTTP GET on a background thread, written to dirPath/fileName, with
 * progress, completion and error callbacks on the main thread.
 */
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadRequest {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final long PROGRESS_INTERVAL_MS = 100;

    private final String url;
    private final String dirPath;
    private final String fileName;
    private OnStartOrResumeListener onStartOrResumeListener;
    private OnPauseListener onPauseListener;
    private OnCancelListener onCancelListener;
    private OnProgressListener onProgressListener;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        onStartOrResumeListener = listener;
        return this;
    }

    /** Downloads here run to their end: there is no pause. */
    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        // The listener is kept but never called, since this stub has no pause or resume, while
        // PRDownloader calls it when PRDownloader.pause(id) is used on a running download.
        onPauseListener = listener;
        return this;
    }

    /** Downloads here run to their end: there is no cancel. */
    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        // The listener is kept but never called, since this stub offers no way to stop a run,
        // while PRDownloader calls it after PRDownloader.cancel(id).
        onCancelListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
        return this;
    }

    /** Starts the download; returns its id. The file is written to a .temp name and renamed when complete. */
    public int start(OnDownloadListener listener) {
        int id = NEXT_ID.getAndIncrement();
        EXECUTOR.execute(() -> run(listener));
        return id;
    }

    private void run(OnDownloadListener listener) {
        if (onStartOrResumeListener != null) MAIN.post(onStartOrResumeListener::onStartOrResume);
        PRDownloaderConfig config = PRDownloader.getConfig();
        File dir = new File(dirPath);
        File target = new File(dir, fileName);
        File temp = new File(dir, fileName + ".temp");
        HttpURLConnection connection = null;
        try {
            dir.mkdirs();
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(config.getConnectTimeout());
            connection.setReadTimeout(config.getReadTimeout());
            connection.setInstanceFollowRedirects(true);
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                Error error = new Error();
                error.setServerError(true);
                error.setResponseCode(code);
                error.setServerErrorMessage(connection.getResponseMessage());
                MAIN.post(() -> listener.onError(error));
                return;
            }
            long total = connection.getContentLengthLong();
            long current = 0;
            long lastReport = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    current += n;
                    long now = System.currentTimeMillis();
                    if (onProgressListener != null && now - lastReport >= PROGRESS_INTERVAL_MS) {
                        lastReport = now;
                        Progress progress = new Progress(current, total);
                        MAIN.post(() -> onProgressListener.onProgress(progress));
                    }
                }
            }
            if (onProgressListener != null) {
                Progress progress = new Progress(current, total > 0 ? total : current);
                MAIN.post(() -> onProgressListener.onProgress(progress));
            }
            if (target.exists()) target.delete();
            if (!temp.renameTo(target)) {
                throw new java.io.IOException("cannot rename " + temp + " to " + target);
            }
            MAIN.post(listener::onDownloadComplete);
        } catch (Exception e) {
            temp.delete();
            Error error = new Error();
            error.setConnectionError(true);
            error.setConnectionException(e);
            MAIN.post(() -> listener.onError(error));
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
