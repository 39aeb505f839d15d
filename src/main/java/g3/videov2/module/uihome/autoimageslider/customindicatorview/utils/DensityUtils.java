package g3.videov2.module.uihome.autoimageslider.customindicatorview.utils;

import android.content.res.Resources;

/**
 * Converts between pixels and density-independent pixels with the device's display density.
 */
public class DensityUtils {

    /** For example 12 px at density 3 gives 4 dp. */
    public static int pxToDp(float px) {
        return Math.round(px / Resources.getSystem().getDisplayMetrics().density);
    }
}
