package g3.videov2.module.toolsvideo

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import g3.videoeditor.AppConfig
import g3.videoeditor.AppStart
import g3.videoeditor.activity.DirectSaveDoneActivity
import g3.videov2.direct.activity.DirectUiHomeActivity
import g3.videov2.module.permissionutils.utils.PermissionConstants
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Runs a video tool as the home screen opens it and hands its result back to home. */
object ToolRun {

    /**
     * A tool activity started as home starts it (request 5001, "INTENT_VIDEO_PATH"), with storage
     * allowed and the app's folders set as home sets them when it starts with storage allowed.
     */
    fun <T : Activity> start(cls: Class<T>, path: String): T {
        grantStorage()
        val app = RuntimeEnvironment.getApplication()
        AppConfig.initFolder(app)
        val tool = Robolectric.buildActivity(cls, Intent(app, cls).putExtra("INTENT_VIDEO_PATH", path))
        // The filter and adjust tools build their lists on an io thread from onCreate, before the
        // window shows; that work is run in onCreate here, so it never races the window.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        try {
            tool.create()
        } finally {
            RxJavaPlugins.setIoSchedulerHandler(null)
        }
        return tool.start().postCreate(null).resume().visible().get()
    }

    /** Waits for [tool] to finish and returns the result it set (RESULT_OK checked). */
    fun finished(tool: Activity, seconds: Int = 60): Intent {
        await(seconds) { tool.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(tool).resultCode)
        return shadowOf(tool).resultIntent
    }

    /** The user allows what the screens ask for (storage, audio, camera). */
    fun grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(*PermissionConstants.listPermissionsCamera, *PermissionConstants.listPermissionsAudio)
    }

    /** Idles the main looper (its clock running) until [done] or [seconds] of real time have passed. */
    fun await(seconds: Int = 60, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!done()) {
            if (System.currentTimeMillis() > end) {
                for ((thread, stack) in Thread.getAllStackTraces()) {
                    if (stack.any { it.className.startsWith("g3.") }) println("$thread\n  " + stack.joinToString("\n  "))
                }
                throw AssertionError("timed out")
            }
            AppStart.idle(50)
            Thread.sleep(10)
        }
        AppStart.idle()
    }

    /** Waits for [tool] to finish, checks RESULT_OK and hands the result to home, which opens the save-done screen. */
    fun result(home: DirectUiHomeActivity, tool: Activity, seconds: Int = 60): Pair<Intent, DirectSaveDoneActivity> {
        val data = finished(tool, seconds)
        shadowOf(home).receiveResult(tool.intent, Activity.RESULT_OK, data)
        AppStart.idle()
        return data to AppStart.follow(home, DirectSaveDoneActivity::class.java)
    }

    /** Draws [activity]'s screen once, as the device does (views that lay out their parts while drawing need it). */
    fun draw(activity: Activity) {
        val root = activity.window.decorView
        root.draw(Canvas(Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)))
    }

    /** A finger dragged over [view] from (x0, y) to (x1, y), in steps. */
    fun drag(view: View, x0: Float, x1: Float, y: Float = view.height / 2f) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0))
        for (i in 1..10) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y, 0))
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y, 0))
    }
}
