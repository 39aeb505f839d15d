// Stand-in for mobile-ffmpeg's Config (com.arthenica.mobileffmpeg, not served by Maven Central):
// return codes, the global statistics callback and the last command's output, for the FFmpeg stand-in
// that runs the machine's ffmpeg program.
package com.arthenica.mobileffmpeg;

import android.util.Log;

public class Config {
    public static final int RETURN_CODE_SUCCESS = 0;
    public static final int RETURN_CODE_CANCEL = 255;
    public static final String TAG = "mobile-ffmpeg";

    private static volatile StatisticsCallback statisticsCallback;
    private static volatile Statistics lastReceivedStatistics;
    private static volatile String lastCommandOutput = "";
    private static volatile int lastReturnCode = 0;

    public static void enableStatisticsCallback(StatisticsCallback callback) {
        statisticsCallback = callback;
    }

    public static void resetStatistics() {
        lastReceivedStatistics = null;
    }

    public static Statistics getLastReceivedStatistics() {
        return lastReceivedStatistics;
    }

    public static String getLastCommandOutput() {
        return lastCommandOutput;
    }

    public static int getLastReturnCode() {
        return lastReturnCode;
    }

    public static void printLastCommandOutput(int logPriority) {
        String out = lastCommandOutput;
        // Log lines are limited in length, so the output goes out in pieces.
        final int max = 4000;
        for (int i = 0; i < out.length(); i += max) {
            Log.println(logPriority, TAG, out.substring(i, Math.min(out.length(), i + max)));
        }
    }

    static void statistics(Statistics statistics) {
        lastReceivedStatistics = statistics;
        StatisticsCallback callback = statisticsCallback;
        if (callback != null) {
            try {
                callback.apply(statistics);
            } catch (Exception e) {
                Log.w(TAG, "statistics callback failed", e);
            }
        }
    }

    static void finished(String output, int returnCode) {
        lastCommandOutput = output;
        lastReturnCode = returnCode;
    }
}
