/*
 * Reruns the create callback whenever the item's start or end index changes, then logs. The passed
 * index values are ignored.
 */
package g3.version2.frames

import android.util.Log

internal class CreateItemFrameIndexListener(
    private val callBack: () -> Int,
    private val frames: ManagerFrames
) : (Int, Int) -> Unit {

    override fun invoke(startIndex: Int, endIndex: Int) {
        callBack.invoke()
        Log.d(frames.tag, "createItemFrame onCallBackForIndexFrameStartAndEndChange AAAAAAA")
    }

}
