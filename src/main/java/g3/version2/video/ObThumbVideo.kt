/*
 * Holds a video path and an optional adapter, giving each instance a time-based id and logging
 * both inputs when built.
 */
package g3.version2.video

import g3.version2.photos.BgViewAdapter
import lib.mylibutils.MyLog

class ObThumbVideo(pathVideoParam: String, bgViewAdapterParam: BgViewAdapter?) {
    val tag = "ObThumbVideo"

    var id = ""
    var pathVideo = pathVideoParam


    var bgViewAdapter: BgViewAdapter? = bgViewAdapterParam
    init {
        // Ids come from milliseconds, so two instances created within the same millisecond get
        // equal ids.
        id = System.currentTimeMillis().toString()

        MyLog.d(tag,"pathVideo = $pathVideo")
        MyLog.d(tag,"bgViewAdapter = $bgViewAdapter")
    }
}
