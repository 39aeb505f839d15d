package g3.videoeditor.launch

import android.app.Activity
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import g3.videoeditor.AppStart
import org.junit.Assume.assumeTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Not a test: the start command. It starts the launcher activity under Robolectric, follows it to the home
 * screen, and for each screen on the way prints the view tree and writes a PNG (target/launch-N.png).
 *   mvn -B -ntp test -Dtest=LaunchApp -Dlaunch=true -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp {
    private var shot = 0

    @Test
    fun launch() {
        assumeTrue("run with -Dlaunch=true", System.getProperty("launch") == "true")
        lib.contentserver.ContentServer.start()
        try {
            AppStart.home { show(it) }.also { show(it) }
        } finally {
            lib.contentserver.ContentServer.stop()
        }
    }

    private fun show(activity: Activity) {
        val root = activity.window.decorView
        println("== screen ${++shot}: ${activity.javaClass.name}")
        dump(root, 0)
        val bmp = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(android.graphics.Canvas(bmp))
        val out = File("target/launch-$shot.png")
        out.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${out.absolutePath} (${bmp.width}x${bmp.height})")
    }

    private fun dump(v: View, depth: Int) {
        if (v.visibility == View.GONE) return
        val id = if (v.id != View.NO_ID) runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull() else null
        val text = (v as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        println("  ".repeat(depth) + v.javaClass.simpleName + (id?.let { " #$it" } ?: "") + text)
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1)
    }
}
