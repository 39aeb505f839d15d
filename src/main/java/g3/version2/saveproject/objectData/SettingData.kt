/*
 * Saved project settings: ratio defaulting to 1 by 1, quality to 0.
 */
package g3.version2.saveproject.objectData

import com.google.gson.annotations.Expose
import g3.version2.WidthHeightF

class SettingData {
    @Expose
    var ratio = WidthHeightF(1f,1f)

    @Expose
    var quality = 0
}
