/*
 * Stand-in for PRDownloader (com.mindorks.android:prdownloader, not served): only the members the app
 * calls. It really downloads: an HTTP GET on a background thread, written to dirPath/fileName, with
 * progress, completion and error callbacks on the main thread.
 */
package com.downloader;

import android.content.Context;

public final class PRDownloader {
    private static PRDownloaderConfig config = PRDownloaderConfig.newBuilder().build();

    private PRDownloader() {}

    public static void initialize(Context context, PRDownloaderConfig downloaderConfig) {
        config = downloaderConfig;
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    static PRDownloaderConfig getConfig() {
        return config;
    }
}
