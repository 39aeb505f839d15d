// Stand-in for mobile-ffmpeg's StatisticsCallback (com.arthenica.mobileffmpeg, not served by Maven Central):
// receives the progress of the running command.
package com.arthenica.mobileffmpeg;

public interface StatisticsCallback {
    void apply(Statistics statistics);
}
