/*
 * Animates a float from valueStart to valueEnd with an optional start delay, looping and
 * back-and-forth reversal. init builds the UtilAnim offset list. waitDelay and getValue share the
 * deltaTime accumulator, so time left over from the delay carries into the first frames. getValue
 * returns valueEnd minus the current offset and steps indexFrame by one, plus one for each whole
 * FPS_TIME of stored time. At the end of the list it finishes or wraps, reversing the list when
 * isReverse is set.
 */
package g3.videoeditor.myObject

import android.util.Log
import g3.videoeditor.ease.Ease
import g3.videoeditor.myinterface.ObjectUtilAnimListener
import g3.videoeditor.AppConfig

class ObjectUtilAnim() {
    val tag = "ObjectUtilAnim"

    val utilAnim = UtilAnim()

    var loop = 0
    var indexLoop = 0
    var isReverse = false
    /**
     * Flips on each reversal so finalValue reports the value the last pass ended on.
     */
    private var isListReversed = false
    var isFinish = false
    var isPause = false
    var deltaTime = 0f
    /**
     * Last result, returned again while isPause is set.
     */
    var valueResult = 0f

    var objectUtilAnimListener: ObjectUtilAnimListener? = null

    var indexFrame = 0

    var indexFrameDelay = 0
    var startTimeDelay = 0f

    /**
     * Delay length in frames; it is compared as a float, so 2.5 counts as three frames.
     */
    var totalFrameForDelay = 0f


    private fun finished() {
        this.isFinish = true

        if (objectUtilAnimListener != null) objectUtilAnimListener!!.onFinished(this)
    }

    fun init(
        valueStart: Float,
        valueEnd: Float,
        time: Float,
        ease: Ease,
        isReverse: Boolean = false,
        loop: Int = 0,
        startTimeDelay: Float = 0f,
        objectUtilAnimListener: ObjectUtilAnimListener? = null
    ) {
        utilAnim.init(valueStart, valueEnd, time, ease)
        isListReversed = false
        this.isReverse = isReverse
        this.loop = loop
        this.objectUtilAnimListener = objectUtilAnimListener
        this.isFinish = false
        this.indexLoop = 0
        this.deltaTime = 0f
        this.indexFrame = 0

        this.startTimeDelay = startTimeDelay
        this.indexFrameDelay = 0

        // With a zero delay totalFrameForDelay is cleared, so an earlier delay does not carry over
        // into a reused instance.
        if (startTimeDelay != 0f) {
            totalFrameForDelay = startTimeDelay / AppConfig.FPS_TIME
        } else {
            totalFrameForDelay = 0f
        }

        Log.d(tag, "totalFrameForDelay = " + totalFrameForDelay)

    }

    fun getValue(deltaTime: Float): Float {
        // Once finished, every call returns the value the last pass ended on (the end, or the
        // start after a reversed pass) until resetForSave or init clears isFinish.
        if (this.isFinish) return finalValue()
        else if (this.isPause) {
            return this.valueResult

        } else {
            // Time from earlier calls is consumed here, but this call's deltaTime is added only
            // after reading, so it moves the index on the next call.
            while (this.deltaTime > AppConfig.FPS_TIME) {
                this.indexFrame++
                this.deltaTime -= AppConfig.FPS_TIME
            }
            if (indexFrame <= 0) {
                indexFrame = 0
            }
            if (indexFrame >= utilAnim.list.size) {
                // isEmpty also covers equal start and end values, for which UtilAnim builds no
                // offsets, so get(0) is never reached on an empty list.
                if (loop == 0 || utilAnim.list.isEmpty()) {
                    finished()
                    return finalValue()
                } else if (loop == -1) {
                    if (isReverse) {
                        utilAnim.list.reverse()
                        isListReversed = !isListReversed
                    }
                    indexFrame = 0
                    // Clearing indexFrameDelay lets waitDelay count the delay again after each
                    // wrap.
                    indexFrameDelay = 0

                    if (objectUtilAnimListener != null) objectUtilAnimListener!!.onFinishLoop(this)

                } else {
                    indexLoop++
                    if (indexLoop > loop) {
                        finished()
                        return finalValue()
                    } else {
                        val countLoop = indexLoop - 1
                        if (countLoop > 0) {
                            if (objectUtilAnimListener != null) objectUtilAnimListener!!.onFinishLoop(this)
                        }


                        if (isReverse) {
                            utilAnim.list.reverse()
                            isListReversed = !isListReversed
                        }
                        indexFrame = 0
                        indexFrameDelay = 0
                    }
                }
            }

            // Example: going from 0 to 100 over four frames, with a curve that returns its input,
            // gives offsets 100, 75, 50, 25. That yields values 0, 25, 50, 75, and 100 once
            // finished.
            this.valueResult = utilAnim.valueEnd - utilAnim.list.get(indexFrame)
            indexFrame++
            this.deltaTime += deltaTime
            return valueResult
        }
    }

    fun waitDelay(deltaTime: Float): Boolean {
        if (indexFrameDelay < totalFrameForDelay) {
            while (this.deltaTime > AppConfig.FPS_TIME) {
                indexFrameDelay++
                this.deltaTime -= AppConfig.FPS_TIME
            }
            indexFrameDelay++
            this.deltaTime += deltaTime
            Log.d(tag, "delay = " + indexFrameDelay * AppConfig.FPS_TIME)
            return true
        }
        return false
    }

    private fun finalValue(): Float = if (isListReversed) utilAnim.valueStart else utilAnim.valueEnd

    /**
     * Leaves isFinish, indexLoop and the list's direction as they are, so a finished animation
     * stays finished.
     */
    fun reStart() {
        indexFrame = 0
        deltaTime = 0f

        indexFrameDelay = 0
    }

    /**
     * Also clears isFinish and indexLoop, but the list keeps its direction, so after an odd number
     * of reversals the replay runs from valueEnd back to valueStart.
     */
    fun resetForSave() {
        indexFrame = 0
        deltaTime = 0f
        isFinish = false
        indexLoop = 0

        indexFrameDelay = 0
    }

}
