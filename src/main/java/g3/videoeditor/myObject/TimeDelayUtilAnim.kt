/*
 * Counts down a start delay in frames, the same counter ObjectUtilAnim uses but without a value
 * animation. init sets the frame total, and waitDelay returns true while the delay lasts.
 */
package g3.videoeditor.myObject

import lib.mylibutils.MyLog
import g3.videoeditor.AppConfig

class TimeDelayUtilAnim() {
    val tag = "TimeDelayUtilAnim"

    var deltaTime = 0f

    var indexFrameDelay = 0
    var startTimeDelay = 0f

    var totalFrameForDelay = 0f

    fun init(startTimeDelay: Float = 0f) {
        this.deltaTime = 0f

        this.startTimeDelay = startTimeDelay
        this.indexFrameDelay = 0

        if (startTimeDelay != 0f) {
            totalFrameForDelay = startTimeDelay / AppConfig.FPS_TIME
        }

        MyLog.d(tag, "totalFrameForDelay = " + totalFrameForDelay)

    }

    /**
     * Example: with a delay of 3 * FPS_TIME and each call passing FPS_TIME, three calls return
     * true and the fourth returns false.
     */
    fun waitDelay(deltaTime: Float): Boolean {
        if (indexFrameDelay < totalFrameForDelay) {
            while (this.deltaTime > AppConfig.FPS_TIME) {
                indexFrameDelay++
                this.deltaTime -= AppConfig.FPS_TIME
            }
            indexFrameDelay++
            this.deltaTime += deltaTime
            MyLog.d(tag, "delay = " + indexFrameDelay * AppConfig.FPS_TIME)
            return true
        }
        return false
    }

    fun reStart() {
        deltaTime = 0f
        indexFrameDelay = 0
    }

}
