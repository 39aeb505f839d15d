package g3.videoeditor

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import g3.videov2.direct.activity.DirectUiHomeActivity
import g3.videov2.module.uihome.tutorial.ManagerSplash
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Starts the program as its launcher does and follows it to the home screen. */
object AppStart {

    /** Idles the main looper, letting [ms] of clock time pass. */
    fun idle(ms: Long = 0) {
        val looper = shadowOf(Looper.getMainLooper())
        if (ms > 0) looper.idleFor(Duration.ofMillis(ms)) else looper.idle()
    }

    /** The launcher activity from the manifest, started and resumed. */
    fun launcher(): Activity {
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
        val app = RuntimeEnvironment.getApplication()
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val info = app.packageManager.queryIntentActivities(main, 0).single().activityInfo
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(info.name) as Class<Activity>
        val activity = Robolectric.buildActivity(cls, Intent(main).setClassName(app, info.name)).setup().get()
        idle()
        return activity
    }

    /** Starts the activity [from] asked for last, as the system would. */
    fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
            ?: throw AssertionError("${from.javaClass.simpleName} started nothing")
        check(intent.component?.className == cls.name) { "started ${intent.component}, not ${cls.name}" }
        val next = Robolectric.buildActivity(cls, intent).setup().get()
        idle()
        return next
    }

    /** Launcher -> home, with the splash overlay's loading bar and intro pages run through. */
    fun home(screens: (Activity) -> Unit = {}): DirectUiHomeActivity {
        val splash = launcher()
        screens(splash)
        val home = follow(splash, DirectUiHomeActivity::class.java)
        screens(home)
        val overlay = home.findViewById<ManagerSplash>(g3.videov2.module.uihome.R.id.manageTutorial)
        idle(11_000)
        screens(home)
        var pages = 0
        while (overlay.isShowView() && pages++ < 10) {
            idle(1_100)
            overlay.btnNextIntroSplash!!.performClick()
            idle(1_100)
        }
        check(!overlay.isShowView()) { "the splash overlay is still shown" }
        check(overlay.visibility != View.VISIBLE || !overlay.isShowView())
        return home
    }
}
