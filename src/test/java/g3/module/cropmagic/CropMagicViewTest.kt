/*
 * Robolectric tests with native graphics for the crop view: one drives it inside the editor on a
 * real clip, the other drives a standalone view over a known two-colour picture and inspects what
 * it reports. open builds the view, feeds it the picture and a listener that stores the applied
 * bitmap and rect; ratio taps an entry of the 13-item ratio list; apply taps the apply button and
 * returns what the listener got. Native graphics make drawing and getPixel real, so colours and
 * transparency can be checked.
 */
package g3.module.cropmagic

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import g3.module.cropmagic.ui.listener.ICropListenner
import g3.module.cropmagic.ui.view.CropMagicView
import g3.videoeditor.AppStart
import g3.videoeditor.EditorStart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CropMagicViewTest {
    /**
     * Set only by onApplyCrop; apply fails on the null assertion if the view never called it.
     */
    private var applied: Pair<Bitmap, Rect>? = null

    /** The crop view over a 300x200 picture, red on its left half and blue on its right, as the editor opens it. */
    private fun open(): CropMagicView {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val view = CropMagicView(activity, Robolectric.buildAttributeSet().build())
        activity.setContentView(view)
        val picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)
        Canvas(picture).apply {
            drawColor(Color.RED)
            // Columns 0 to 149 stay red and 150 to 299 are blue.
            drawRect(150f, 0f, 300f, 200f, Paint().apply { color = Color.BLUE })
        }
        view.setPathImage(picture, activity)
        view.setCropListener(object : ICropListenner {
            override fun onApplyCrop(bitmap: Bitmap, rect: Rect) {
                applied = bitmap to rect
            }

            override fun onClose(rect: Rect) {}
        })
        // Runs 500 ms of pending work so the view finishes loading the picture before the spinner
        // is checked.
        AppStart.idle(500)
        assertEquals(View.GONE, view.findViewById<View>(R.id.layoutLoadingCenterCrop).visibility)
        return view
    }

    private fun ratio(view: CropMagicView, position: Int) {
        val list = view.findViewById<RecyclerView>(R.id.recyclerViewCrop)
        // Every test expects 13 ratio entries before tapping one.
        assertEquals(13, list.adapter!!.itemCount)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        AppStart.idle()
    }

    private fun apply(view: CropMagicView): Pair<Bitmap, Rect> {
        view.findViewById<View>(R.id.ivApply).performClick()
        AppStart.idle()
        return applied!!
    }

    @Test
    fun theEditorsCropGivesTheClipTheRectOfTheChosenRatio() {
        val editor = EditorStart.open(1)
        val clip = editor.customViewMain.managerPhotos!!.controllerPhotos!!.listItemPhoto[0]
        clip.viewClick!!.performClick()
        EditorStart.run(500)
        val view = editor.cropMagicView
        // The clip's size before any crop, kept to build the expected values.
        val (w, h) = clip.bitmapOrigin!!.let { it.width to it.height }
        // Closed, the crop leaves the clip as it was, whatever ratio was chosen.
        editor.managerEditor.btnEditorCrop.performClick()
        EditorStart.run(800)
        assertEquals(View.VISIBLE, view.visibility)
        ratio(view, 0)
        view.findViewById<View>(R.id.ivClose).performClick()
        EditorStart.run(300)
        assertEquals(View.GONE, view.visibility)
        assertFalse(clip.itemPhotoData.isCropBitmap)
        // A closed crop keeps the clip's original width.
        assertEquals(w, clip.bitmapOrigin!!.width)

        editor.managerEditor.btnEditorCrop.performClick()
        EditorStart.run(800)
        assertEquals(View.VISIBLE, view.visibility)
        ratio(view, 0) // 1:1
        view.findViewById<View>(R.id.ivApply).performClick()
        EditorStart.run(500)

        assertEquals(View.GONE, view.visibility)
        // A 1:1 crop is a centred square of side h, which assumes a clip wider than tall: for
        // 1920x1080 it is Rect(420, 0, 1500, 1080).
        assertEquals(Rect((w - h) / 2, 0, (w + h) / 2, h), clip.itemPhotoData.rectCrop)
        assertTrue(clip.itemPhotoData.isCropBitmap)
        // The clip's bitmap is replaced by the h x h cut.
        assertEquals(h, clip.bitmapOrigin!!.width)
        assertEquals(h, clip.bitmapOrigin!!.height)
    }

    @Test
    fun theOvalCropCutsTheCornersAway() {
        val view = open()
        view.findViewById<View>(R.id.btnCropEclipse).performClick()
        AppStart.idle(200)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.btnFreeOval).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.btnFreeRectangle).visibility)
        ratio(view, 0)
        val (bitmap, rect) = apply(view)
        // 1:1 on 300x200 gives side 200 and left edge (300 - 200) / 2 = 50, so Rect(50, 0, 250,
        // 200).
        assertEquals(Rect(50, 0, 250, 200), rect)
        // A pixel near the corner of the cut lies outside the ellipse and is fully transparent.
        assertEquals(0, Color.alpha(bitmap.getPixel(2, 2)))
        // In the cut's coordinates x 50 is picture x 100, still red, and x 150 is picture x 200,
        // blue.
        assertEquals(Color.RED, bitmap.getPixel(50, 100))
        assertEquals(Color.BLUE, bitmap.getPixel(150, 100))
    }
}
