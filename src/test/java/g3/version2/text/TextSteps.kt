package g3.version2.text

import android.graphics.Bitmap
import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import g3.videoeditor.EditorStart
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.popup.PopupInputText
import g3.videoeditor.sticker.ItemSticker
import org.robolectric.shadows.ShadowDialog

/** The steps a user takes in the editor's text and sticker panels, on the editor's own views. */
object TextSteps {
    fun run(ms: Long) = EditorStart.run(ms)

    /** Lets the editor's threads and the main looper run until [done] holds (at most [timeoutMs]). */
    fun waitFor(what: String, timeoutMs: Long = 15_000, done: () -> Boolean) = EditorStart.until(what, timeoutMs, done)

    /**
     * Pauses the preview a panel started (to show an animation, a transform), as the user taps Play;
     * the editor's main buttons then ignore clicks for 300 ms.
     */
    fun paused(editor: MainEditorActivity) {
        if (!editor.isPause()) {
            editor.btnPlay.performClick()
            run(350)
        }
        waitFor("the preview to stop") { editor.isPause() }
    }

    fun click(editor: MainEditorActivity, id: Int) {
        val view = editor.findViewById<View>(id) ?: throw AssertionError("no view ${editor.resources.getResourceEntryName(id)}")
        view.performClick()
        run(300)
    }

    /** Types [words] into the text input popup that is showing and applies them; waits for [done]. */
    fun type(words: String, done: () -> Boolean) {
        val popup = ShadowDialog.getLatestDialog() as PopupInputText
        check(popup.isShowing) { "the text input is not showing" }
        popup.editText.setText(words)
        popup.btnApplyInputText.performClick()
        waitFor("the text \"$words\"", done = done)
        run(200)
    }

    /** Opens the text panel (the input opens itself when there is no text yet) and adds [words]. */
    fun addText(editor: MainEditorActivity, words: String): ItemSticker {
        val texts = editor.customViewMain.controllerTextSticker.listItemSticker
        val before = texts.size
        if (editor.managerText.managerCustomViewItemInTimeLine?.countTotalItemInList == 0) {
            click(editor, R.id.btnText)
        } else {
            click(editor, R.id.btnTextAdd)
        }
        type(words) {
            texts.size == before + 1 && texts.last().itemStickerData.isInit &&
                editor.managerText.itemStickerSelected != null
        }
        return texts.last()
    }

    /** The visible list [id] under the editor's window, laid out, and the holder at [position]. */
    fun holder(editor: MainEditorActivity, id: Int, position: Int): RecyclerView.ViewHolder {
        val list = shown(editor.window.decorView, id) as RecyclerView
        if (list.width == 0 || list.isLayoutRequested) {
            val width = maxOf(list.width, 1080)
            val height = maxOf(list.height, 400)
            list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
            list.layout(list.left, list.top, list.left + width, list.top + height)
        }
        list.scrollToPosition(position)
        list.measure(View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.height, View.MeasureSpec.EXACTLY))
        list.layout(list.left, list.top, list.right, list.bottom)
        return list.findViewHolderForAdapterPosition(position) ?: throw AssertionError("no item $position in ${editor.resources.getResourceEntryName(id)}")
    }

    /** Taps item [position] of the list [id] (on its "rootView" when it has one). */
    fun tapItem(editor: MainEditorActivity, id: Int, position: Int, wait: Long = 300) {
        val item = holder(editor, id, position).itemView
        (item.findViewById<View>(R.id.rootView) ?: item).performClick()
        run(wait)
    }

    /** The view [id] under [root] that is shown (a hidden copy of the same id is skipped). */
    fun shown(root: View, id: Int): View {
        val found = ArrayList<View>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v.id == id) found.add(v)
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return found.lastOrNull() ?: throw AssertionError("nothing shown with id ${root.resources.getResourceEntryName(id)}")
    }

    /** A finger drags [bar] to [fraction] of its length, as the user does. */
    fun slide(bar: SeekBar, fraction: Float) {
        if (bar.width == 0) {
            bar.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY))
            bar.layout(0, 0, 600, 60)
        }
        val track = bar.width - bar.paddingLeft - bar.paddingRight
        val x = bar.paddingLeft + track * fraction
        val y = bar.height / 2f
        val t = SystemClock.uptimeMillis()
        fun send(action: Int, at: Long, px: Float) {
            val e = MotionEvent.obtain(t, at, action, px, y, 0)
            bar.dispatchTouchEvent(e)
            e.recycle()
        }
        send(MotionEvent.ACTION_DOWN, t, x)
        send(MotionEvent.ACTION_MOVE, t + 50, x + 30f)
        send(MotionEvent.ACTION_MOVE, t + 100, x)
        send(MotionEvent.ACTION_UP, t + 150, x)
        run(200)
    }

    /** A one-finger gesture on [view] through [points] (down, moves, up). */
    fun gesture(view: View, vararg points: Pair<Float, Float>) {
        val t = SystemClock.uptimeMillis()
        points.forEachIndexed { i, (x, y) ->
            val action = when (i) {
                0 -> MotionEvent.ACTION_DOWN
                points.size - 1 -> MotionEvent.ACTION_UP
                else -> MotionEvent.ACTION_MOVE
            }
            val e = MotionEvent.obtain(t, t + i * 40L, action, x, y, 0)
            view.dispatchTouchEvent(e)
            e.recycle()
        }
        run(300)
    }

    /** The pixels of [frame] as the export draws it (no selection tools). */
    fun exportFrame(editor: MainEditorActivity, frame: Int): Bitmap {
        // The preview thread draws into the same layers: a copy is taken twice alike.
        var last: Bitmap? = null
        repeat(10) {
            val bitmap = editor.customViewMain.drawFrame(frame, true)!!.copy(Bitmap.Config.ARGB_8888, false)
            if (last?.sameAs(bitmap) == true) return bitmap
            last = bitmap
            Thread.sleep(30)
        }
        return last!!
    }

    /** How many pixels of [bitmap] are close to [color]. */
    fun count(bitmap: Bitmap, color: Int, tolerance: Int = 40): Int {
        var n = 0
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        for (p in pixels) {
            if (Math.abs(Color.red(p) - Color.red(color)) < tolerance &&
                Math.abs(Color.green(p) - Color.green(color)) < tolerance &&
                Math.abs(Color.blue(p) - Color.blue(color)) < tolerance
            ) n++
        }
        return n
    }
}
