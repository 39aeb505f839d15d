package g3.version2.effects

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import g3.version2.photos.ItemPhoto
import g3.videoeditor.AppStart
import g3.videoeditor.EditorStart
import g3.videoeditor.R
import g3.videoeditor.activity.DirectSaveDoneActivity
import g3.videoeditor.activity.MainEditorActivity
import g3.version2.popup.PopupExportResolution
import g3.videoeditor.customView.CustomViewMain
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.File
import java.io.FileOutputStream
import javax.imageio.ImageIO

/** The editor's effect and background screens as a user drives them, for the tests of this area. */
object EffectsUi {
    /** Page of each family in the effect list the content server serves (effect_data_v2.json). */
    const val TRENDING = 0
    const val BASIC = 1
    const val BLING = 2
    const val COMIC = 3
    const val DARK = 4
    const val GLITCH = 5
    const val PARTY = 6
    const val SPLIT = 7
    const val VARIETY = 8
    const val BODY = 9
    const val LIGHT = 10

    /** A [width]x[height] JPEG, its left half [left] and its right half [right]. */
    fun twoTone(name: String, left: Int = Color.RED, right: Int = Color.BLUE, width: Int = 320, height: Int = 240): String {
        val dir = File(RuntimeEnvironment.getApplication().filesDir, "test_photos").apply { mkdirs() }
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until width) for (y in 0 until height) image.setRGB(x, y, if (x < width / 2) left else right)
        val file = File(dir, "$name.jpg")
        ImageIO.write(image, "jpg", file)
        return file.absolutePath
    }

    fun isColour(pixel: Int, colour: Int, tolerance: Int = 40) =
        Math.abs(Color.red(pixel) - Color.red(colour)) < tolerance &&
            Math.abs(Color.green(pixel) - Color.green(colour)) < tolerance &&
            Math.abs(Color.blue(pixel) - Color.blue(colour)) < tolerance

    fun describe(pixel: Int) = "(${Color.red(pixel)},${Color.green(pixel)},${Color.blue(pixel)})"

    /** Frame [frame] as the preview draws it (the preview paused first, as every tool does). */
    fun frame(editor: MainEditorActivity, frame: Int): Bitmap {
        if (!editor.isPause()) editor.pausePreview(null, "test")
        return editor.customViewMain.drawFrame(frame, false)!!.copy(Bitmap.Config.ARGB_8888, false)
    }

    /** Bottom bar -> Effects, with the playhead at [atFrame]: the add popup opens on a page. */
    fun openEffects(editor: MainEditorActivity, atFrame: Int = 0) {
        CustomViewMain.setIndexFrame(atFrame)
        editor.findViewById<View>(R.id.btnEffect).performClick()
        EditorStart.until("the effects page") { (grid(editor)?.adapter?.itemCount ?: 0) > 0 }
    }

    /** The grid of the page the popup shows. */
    private fun grid(editor: MainEditorActivity): RecyclerView? {
        val pager = editor.findViewById<ViewPager2>(R.id.viewPageEffect) ?: return null
        val pages = pager.getChildAt(0) as? RecyclerView ?: return null
        return pages.findViewHolderForAdapterPosition(pager.currentItem)?.itemView?.findViewById(R.id.rcViewDataEffect)
    }

    /** The grid of the popup's page [page], brought to the front as a title tap does. */
    fun page(editor: MainEditorActivity, page: Int): RecyclerView {
        val pager = editor.findViewById<ViewPager2>(R.id.viewPageEffect)
        if (pager.currentItem != page) pager.setCurrentItem(page, false)
        EditorStart.until("page $page") { (grid(editor)?.adapter?.itemCount ?: 0) > 0 }
        return grid(editor)!!
    }

    /** Taps effect [index] of page [page]: the effect is added at the playhead and previewed. */
    fun tap(editor: MainEditorActivity, page: Int, index: Int) {
        val grid = page(editor, page)
        val cell = grid.findViewHolderForAdapterPosition(index) ?: run {
            grid.scrollToPosition(index)
            EditorStart.run(100)
            grid.findViewHolderForAdapterPosition(index)!!
        }
        cell.itemView.performClick()
        EditorStart.run(400)
    }

    /** The add popup's tick: keeps the effect being previewed and closes the popup. */
    fun apply(editor: MainEditorActivity) {
        editor.findViewById<View>(R.id.imgApplyEffect).performClick()
        EditorStart.run(500)
    }

    /** The effects on the timeline, in drawing order. */
    fun effects(editor: MainEditorActivity): List<BaseItemEffect> {
        val controller = editor.customViewMain.controllerVideoEffects!!
        return controller.listKeyItemEffects.mapNotNull { controller.hasMapItemEffects[it] }
    }

    fun span(effect: BaseItemEffect) = effect.itemEffectData.startIndexFrame..effect.itemEffectData.endIndexFrame

    /** The visible popup in the editor's detail area (adjust, confirm, ...). */
    fun shownPopup(editor: MainEditorActivity): View {
        val parent = editor.findViewById<ViewGroup>(R.id.layoutParentForDetailFunction)
        return (0 until parent.childCount).map { parent.getChildAt(it) }.last { it.visibility == View.VISIBLE }
    }

    /** A finger drag of [seekBar] from its start to [fraction] of its track, then up. */
    fun drag(seekBar: SeekBar, fraction: Float) {
        val t = SystemClock.uptimeMillis()
        val y = seekBar.height / 2f
        val start = seekBar.paddingLeft.toFloat() + 1
        val end = seekBar.paddingLeft + (seekBar.width - seekBar.paddingLeft - seekBar.paddingRight) * fraction
        fun send(action: Int, x: Float, time: Long) {
            val event = MotionEvent.obtain(t, time, action, x, y, 0)
            seekBar.dispatchTouchEvent(event)
            event.recycle()
        }
        send(MotionEvent.ACTION_DOWN, start, t)
        send(MotionEvent.ACTION_MOVE, (start + end) / 2, t + 100)
        send(MotionEvent.ACTION_MOVE, end, t + 200)
        send(MotionEvent.ACTION_UP, end, t + 300)
        EditorStart.run(300)
    }

    /** A finger put down on [seekBar] at [fraction] of its track, then lifted. */
    fun touch(seekBar: SeekBar, fraction: Float) {
        val t = SystemClock.uptimeMillis()
        val x = seekBar.paddingLeft + (seekBar.width - seekBar.paddingLeft - seekBar.paddingRight) * fraction
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val event = MotionEvent.obtain(t, t, action, x, seekBar.height / 2f, 0)
            seekBar.dispatchTouchEvent(event)
            event.recycle()
        }
    }

    /** A long press on a timeline item, then a finger drag of it by [dx] pixels and up. */
    fun moveOnTimeline(item: View, dx: Float) {
        item.performLongClick()
        val t = SystemClock.uptimeMillis()
        fun send(action: Int, x: Float) {
            val event = MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, x, 5f, 0)
            item.dispatchTouchEvent(event)
            event.recycle()
        }
        send(MotionEvent.ACTION_DOWN, 10f)
        send(MotionEvent.ACTION_MOVE, 10f + dx / 2)
        send(MotionEvent.ACTION_MOVE, 10f + dx)
        send(MotionEvent.ACTION_UP, 10f + dx)
        EditorStart.run(500)
    }

    /**
     * Save -> the quality popup's save: the editor renders the project, FFmpeg encodes it and the
     * video is copied to the gallery (the media store's stream is a file here), then the save-done
     * screen is started. Returns that video.
     */
    fun export(editor: MainEditorActivity): File {
        while (shadowOf(editor).nextStartedActivity != null) {
        }
        val video = File.createTempFile("export", ".mp4")
        val resolver = shadowOf(editor.contentResolver)
        for (id in 1..3) {
            resolver.registerOutputStreamSupplier(Uri.parse("${MediaStore.Video.Media.EXTERNAL_CONTENT_URI}/$id")) {
                FileOutputStream(video)
            }
        }
        EditorStart.run(400)
        editor.btnSave.performClick()
        EditorStart.run(500)
        val quality = ShadowDialog.getLatestDialog() as PopupExportResolution
        quality.btn360p!!.performClick()
        quality.btnSavePopupExportResolution!!.performClick()
        val end = System.currentTimeMillis() + 120_000
        while (System.currentTimeMillis() < end) {
            EditorStart.run(300)
            val done = shadowOf(editor).nextStartedActivity ?: continue
            assertEquals(DirectSaveDoneActivity::class.java.name, done.component!!.className)
            return video
        }
        throw AssertionError("the export did not end")
    }

    /** The picture of [video] at [seconds], read with the machine's ffmpeg. */
    fun frameOf(video: File, seconds: Double): BufferedImage {
        val png = File.createTempFile("frame", ".png")
        val process = ProcessBuilder(
            "ffmpeg", "-y", "-v", "error", "-ss", "$seconds", "-i", video.absolutePath, "-frames:v", "1", png.absolutePath
        ).redirectErrorStream(true).start()
        val log = process.inputStream.bufferedReader().readText()
        check(process.waitFor() == 0) { log }
        return ImageIO.read(png)
    }

    /**
     * Back (until the editor asks) -> "No" (leave without exporting) -> keep the project: it is saved and the editor
     * closes. Then home -> recent projects -> the first one: the editor reopens it with [clips] clips.
     */
    fun saveAndReopen(editor: MainEditorActivity, clips: Int): MainEditorActivity {
        // Back closes the open panels first, then asks whether to leave.
        for (i in 0 until 6) {
            if (editor.popupBackMainEditor.isShowing) break
            editor.onBackPressed()
            EditorStart.run(350)
        }
        editor.popupBackMainEditor.findViewById<View>(R.id.btnNoPopupBackMainEditor).performClick()
        EditorStart.run(300)
        editor.mPopupArchiveProject!!.archiveBtnYes.performClick()
        // The project is written on a worker; then the popup's progress runs out and the editor closes.
        val end = System.currentTimeMillis() + 30_000
        while (!editor.isFinishing && System.currentTimeMillis() < end) {
            EditorStart.run(200)
            if (editor.mTimerSaveSuccess != null) AppStart.idle(1000)
        }
        check(editor.isFinishing) { "the editor did not close after saving" }
        val home = AppStart.home()
        EditorStart.openRecent(home)
        val again = EditorStart.follow(home, clips)
        EditorStart.run(1500)
        return again
    }

    /** Taps clip [index] on the timeline: the playhead goes to it and the Editor bar opens. */
    fun selectClip(editor: MainEditorActivity, index: Int): ItemPhoto {
        val clip = editor.customViewMain.managerPhotos!!.controllerPhotos!!.listItemPhoto[index]
        clip.viewClick!!.performClick()
        EditorStart.run(500)
        return clip
    }

    /** Editor bar -> Background -> [button] (colour, image or blur): its popup opens. */
    fun background(editor: MainEditorActivity, button: Int) {
        editor.managerEditor.btnEditorBackground.performClick()
        EditorStart.run(300)
        editor.managerEditor.layoutButtonChildBackground!!.findViewById<View>(button).performClick()
        EditorStart.run(500)
    }

    /** The error a draw or tap ended with when it reached GPUImage, which needs OpenGL ES. */
    fun glError(where: Class<*>, action: () -> Unit): Throwable {
        val error = try {
            action()
            null
        } catch (e: LinkageError) {
            e
        } ?: throw AssertionError("${where.simpleName} did not reach GPUImage")
        check(error.stackTrace.any { it.className == "jp.co.cyberagent.android.gpuimage.PixelBuffer" }) { error.toString() }
        check(error.stackTrace.any { it.className.startsWith(where.name) }) { error.toString() }
        return error
    }
}
