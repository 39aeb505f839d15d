/*
 * Drives a render loop on a thread named by nameThread: each pass locks the surface canvas, has
 * cameraGSurfaceView update and draw a frame, then sleeps to hold the rate set by AppConfig.
 * play() pauses any running loop and starts a fresh thread. pause() clears isPause and, when
 * called from any other thread, blocks on waitForPauseDone until the loop thread signals that it
 * has left its loop. refreshDraw draws a single frame on the caller's thread, and only while
 * paused.
 */
package g3.videoeditor.customView

import android.graphics.Canvas
import android.view.SurfaceHolder

import lib.mylibutils.MyLog
import g3.videoeditor.AppConfig

/**
 * Controller Thread
 */
class GameThread(var cameraGSurfaceView: CameraGSurfaceView, private val surfaceHolder: SurfaceHolder) {

    /**
     * @return boolean
     */
    @Volatile
    var isPause = true
        private set
    private var isThreadRelease = true
    var thread: Thread? = null
    /**
     * @return Runnable
     */
    var runnable: Runnable? = null
    var isWaitForPauseDone = false
    var waitForPauseDone: java.lang.Object = java.lang.Object()
    private val tag = "GameThread"

    /**
     * Each wait in pause() gives up after this many milliseconds, but the surrounding loop waits
     * again until the loop thread has set isWaitForPauseDone.
     */
    private val timeOut = 10000L
    /**
     * @return nameThread
     */
    val nameThread = "GameThread"
    var onDeltaTimeCallBack: (Long) -> Unit = { }

    /**
     * pause Game
     */
    fun pause() {
        if (isPause) {
            MyLog.d(tag, "Really paused")
            return
        }
        isPause = true
        MyLog.d(tag, "waitForPauseDone is Call isPause = $isPause")
        val nameThreadCurrent = Thread.currentThread().name
        MyLog.d(tag, "nameThreadCurrent = $nameThreadCurrent")
        // On the loop thread itself there is no wait, because that thread is the one that sets
        // isWaitForPauseDone and notifies once the current pass sees isPause and exits.
        if (nameThreadCurrent == nameThread) {
            MyLog.d(tag, "Pause in call from current thread")
        } else {
            synchronized(waitForPauseDone) {
                while (!isWaitForPauseDone) {
                    MyLog.d(tag, "waitForPauseDone is Start")
                    waitForPauseDone.wait(timeOut)
                    if (!isWaitForPauseDone) {
                        MyLog.e(tag, "waitForPauseDone is time out")
                    } else {
                        MyLog.d(tag, "waitForPauseDone is DONE")
                    }
                }
                isWaitForPauseDone = false
            }
        }
        MyLog.d(tag, "Pause END")
    }

    /**
     * Play Game
     */
    fun play() {
        pause()
        // After a cross-thread pause this is already true, because the old thread sets it before
        // it signals.
        if (!isThreadRelease) {
            MyLog.e(tag, "Play not run")
            return
        }
        MyLog.d(tag, "Play")
        isPause = false
        isThreadRelease = false
        synchronized(waitForPauseDone) {
            isWaitForPauseDone = false
        }
        runnable = Runnable {
            while (!isPause) {
                val startTime = System.currentTimeMillis()
                try {
                    updateAndDraw(false)
                } catch (e: IllegalStateException) {
                }
                val endTime = System.currentTimeMillis()
                val timeRun = endTime - startTime
                // Integer division: if FPS_FRAME were 30, timeDelta would be 33 ms, so a 20 ms
                // frame sleeps 13 ms, while a 40 ms frame that reaches FPS_TIME adds 7 ms to
                // deltaTime and still sleeps the full 33 ms.
                val timeDelta = 1000 / AppConfig.FPS_FRAME
                // about 30 frames per second; time over the frame budget is added to deltaTime
                try {
                    if (timeRun < AppConfig.FPS_TIME) {
                        Thread.sleep(timeDelta - timeRun)
                    } else {
                        deltaTime += timeRun - timeDelta
                        MyLog.d("dropTime", "dropTime = " + (timeRun - timeDelta))
                        Thread.sleep(timeDelta.toLong())
                    }
                    onDeltaTimeCallBack(deltaTime)
                    System.gc()
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
            // The overrun total is shared through the companion and restarts at zero each time a
            // loop ends.
            deltaTime = 0
            synchronized(waitForPauseDone) {
                isThreadRelease = true
                // Runs once: it sets isWaitForPauseDone and wakes any pause() blocked on
                // waitForPauseDone.
                while (!isWaitForPauseDone) {
                    isWaitForPauseDone = true
                    MyLog.d(tag, "waitForPauseDone notifyAll")
                    waitForPauseDone.notifyAll()
                }
            }
            MyLog.d(tag, "Release Thread")
        }
        thread = Thread(runnable, nameThread)
        thread!!.start()
    }

    fun refreshDraw(indexFrameCurrent: Int) {
        MyLog.d(tag, "refreshDraw indexFrameCurrent = $indexFrameCurrent")
        try {
            if (!isPause) {
                MyLog.e(tag, "refreshDraw: Please pause before update and draw")
                return
            }
            updateAndDraw(true, indexFrameCurrent)
            System.gc()
        } catch (e: IllegalStateException) {}

    }

    /**
     * Locks the surface canvas, lets cameraGSurfaceView update its state and draw one frame, then
     * restores and posts the canvas. Any exception, including a null canvas from lockCanvas, is
     * swallowed, and the finally block only posts when a canvas was obtained.
     */
    fun updateAndDraw(isRefresh: Boolean?, indexFrameNeedRefresh: Int = -1) {
        var c: Canvas? = null
        try {
            c = surfaceHolder.lockCanvas()
            c!!.save()
            synchronized(c) {
                cameraGSurfaceView.update(isRefresh!!, indexFrameNeedRefresh)
                cameraGSurfaceView.drawAFrame(c)
            }
        } catch (e: Exception) {
        } finally {
            if (c != null) {
                c!!.restore()
                surfaceHolder.unlockCanvasAndPost(c)
            }
        }
    }

    companion object {

        var deltaTime: Long = 0
    }
}
