package g3.version2.photos.transition

import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import g3.videoeditor.AppStart
import g3.videoeditor.EditorStart
import g3.videoeditor.activity.MainEditorActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import java.io.File
import javax.imageio.ImageIO

/** Steps the transition and transform tests share: photos with a pattern, lists, frames. */
object TransitionSteps {
    /** Quarter colours of the photos: a transform or transition moves them, which a solid photo hides. */
    val quarters = arrayOf(
        intArrayOf(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW),
        intArrayOf(Color.CYAN, Color.MAGENTA, Color.WHITE, Color.rgb(255, 128, 0)),
        intArrayOf(Color.rgb(128, 0, 255), Color.rgb(0, 128, 64), Color.GRAY, Color.rgb(255, 160, 160))
    )

    /**
     * [n] JPEG photos of 320x240 in four coloured parts ([quarters]), split at 2/5 of the width and
     * of the height so that a zoom about the centre moves the borders, in the app's files dir.
     */
    fun photos(n: Int): ArrayList<String> {
        val dir = File(RuntimeEnvironment.getApplication().filesDir, "quarter_photos").apply { mkdirs() }
        val paths = ArrayList<String>()
        for (i in 0 until n) {
            val image = java.awt.image.BufferedImage(320, 240, java.awt.image.BufferedImage.TYPE_INT_RGB)
            val g = image.createGraphics()
            quarters[i % quarters.size].forEachIndexed { q, c ->
                g.color = java.awt.Color(c and 0xffffff)
                g.fillRect(q % 2 * 128, q / 2 * 96, 128 + q % 2 * 64, 96 + q / 2 * 48)
            }
            g.dispose()
            val file = File(dir, "quarters_$i.jpg")
            ImageIO.write(image, "jpg", file)
            paths.add(file.absolutePath)
        }
        return paths
    }

    /**
     * Pauses the preview a pick started (the picked transition or transform plays once in real
     * time): a tap on play/pause, then the 300 ms in which the editor's main buttons ignore taps.
     */
    fun pause(editor: MainEditorActivity) {
        if (!editor.isPause()) editor.btnPlay.performClick()
        AppStart.idle(400)
        assertTrue(editor.isPause())
    }

    fun waitFor(what: String, timeoutMs: Long = 20_000, done: () -> Boolean) = EditorStart.until(what, timeoutMs, done)

    /** Lays out [list] (a list in a panel the test host has not measured yet) and returns row [position]. */
    fun holder(list: RecyclerView, position: Int): RecyclerView.ViewHolder {
        val width = maxOf(list.width, 1080)
        val height = maxOf(list.height, 200)
        list.scrollToPosition(position)
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        list.layout(list.left, list.top, list.left + width, list.top + height)
        return list.findViewHolderForAdapterPosition(position) ?: throw AssertionError("no row $position")
    }

    /** The frame [index] as the export draws it. */
    fun frame(editor: MainEditorActivity, index: Int): Bitmap =
        editor.customViewMain.drawFrame(index, true)!!.copy(Bitmap.Config.ARGB_8888, false)

    /** Share of a 32x24 grid of points where [a] and [b] differ by more than [tolerance] in a channel. */
    fun difference(a: Bitmap, b: Bitmap, tolerance: Int = 48): Float {
        assertEquals(a.width, b.width)
        var n = 0
        for (gy in 0 until 24) for (gx in 0 until 32) {
            val x = (gx + 0.5f) * a.width / 32
            val y = (gy + 0.5f) * a.height / 24
            val p = a.getPixel(x.toInt(), y.toInt())
            val q = b.getPixel(x.toInt(), y.toInt())
            if (Math.abs(Color.red(p) - Color.red(q)) > tolerance || Math.abs(Color.green(p) - Color.green(q)) > tolerance ||
                Math.abs(Color.blue(p) - Color.blue(q)) > tolerance
            ) n++
        }
        return n / 768f
    }

    /** Mean brightness (0..255) of [bitmap] over a grid of points. */
    fun brightness(bitmap: Bitmap): Float {
        var sum = 0f
        for (gy in 0 until 24) for (gx in 0 until 32) {
            val p = bitmap.getPixel(((gx + 0.5f) * bitmap.width / 32).toInt(), ((gy + 0.5f) * bitmap.height / 24).toInt())
            sum += (Color.red(p) + Color.green(p) + Color.blue(p)) / 3f
        }
        return sum / 768f
    }

    fun near(pixel: Int, color: Int, tolerance: Int = 48) =
        Math.abs(Color.red(pixel) - Color.red(color)) <= tolerance &&
            Math.abs(Color.green(pixel) - Color.green(color)) <= tolerance &&
            Math.abs(Color.blue(pixel) - Color.blue(color)) <= tolerance

    /** The colour inside part [q] (0 top left .. 3 bottom right) of [bitmap] drawn full frame. */
    fun quarter(bitmap: Bitmap, q: Int): Int =
        bitmap.getPixel(bitmap.width / 5 + q % 2 * bitmap.width / 2, bitmap.height / 5 + q / 2 * bitmap.height / 2)

    /** The first x on the row [y] of [bitmap] whose colour is near [color], or -1. */
    fun firstX(bitmap: Bitmap, y: Int, color: Int): Int = (0 until bitmap.width).firstOrNull { near(bitmap.getPixel(it, y), color) } ?: -1
}
