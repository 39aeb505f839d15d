// Stand-in for Huawei ML Kit's MLImageSegmentationAnalyzer (not served by Maven Central). The
// segmentation model is a device service that this host does not have, so every analysis fails with
// that reason; callers take their "no person found" path.
package com.huawei.hms.mlsdk.imgseg;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.mlsdk.common.MLFrame;

public class MLImageSegmentationAnalyzer {
    private final MLImageSegmentationSetting setting;

    public MLImageSegmentationAnalyzer(MLImageSegmentationSetting setting) {
        this.setting = setting;
    }

    public Task<MLImageSegmentation> asyncAnalyseFrame(MLFrame frame) {
        return Task.forException(new UnsupportedOperationException(
                "image segmentation is not available on this host"));
    }

    public void stop() {
    }
}
