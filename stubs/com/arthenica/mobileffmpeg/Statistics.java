// Stand-in for mobile-ffmpeg's Statistics (com.arthenica.mobileffmpeg, not served by Maven Central):
// the progress line of a run, read from the ffmpeg program's "time=" and "frame=" output.
package com.arthenica.mobileffmpeg;

public class Statistics {
    private final long executionId;
    private final int videoFrameNumber;
    private final int time;
    private final int inputDuration;

    public Statistics(long executionId, int videoFrameNumber, int time) {
        this(executionId, videoFrameNumber, time, 0);
    }

    public Statistics(long executionId, int videoFrameNumber, int time, int inputDuration) {
        this.executionId = executionId;
        this.videoFrameNumber = videoFrameNumber;
        this.time = time;
        this.inputDuration = inputDuration;
    }

    /** Not in mobile-ffmpeg: the first input's duration in milliseconds as the program read it, 0 if unknown. */
    public int getInputDuration() {
        return inputDuration;
    }

    public long getExecutionId() {
        return executionId;
    }

    public int getVideoFrameNumber() {
        return videoFrameNumber;
    }

    /** Milliseconds of output written so far. */
    public int getTime() {
        return time;
    }
}
