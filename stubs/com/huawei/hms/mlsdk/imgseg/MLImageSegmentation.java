// Stand-in for Huawei ML Kit's MLImageSegmentation (not served by Maven Central): a segmentation result.
package com.huawei.hms.mlsdk.imgseg;

import android.graphics.Bitmap;

public class MLImageSegmentation {
    private final Bitmap foreground;

    public MLImageSegmentation(Bitmap foreground) {
        this.foreground = foreground;
    }

    /** The person cut out on a transparent background. */
    public Bitmap getForeground() {
        return foreground;
    }
}
