package g3.version2.photos.transform

import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import g3.version2.editor.EditorTransform
import g3.version2.editor.ManagerEditor
import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.TransitionSteps
import g3.version2.photos.transition.TransitionSteps.brightness
import g3.version2.photos.transition.TransitionSteps.difference
import g3.version2.photos.transition.TransitionSteps.firstX
import g3.version2.photos.transition.TransitionSteps.frame
import g3.version2.photos.transition.TransitionSteps.holder
import g3.version2.photos.transition.TransitionSteps.pause
import g3.version2.photos.transition.TransitionSteps.quarter
import g3.version2.photos.transition.TransitionSteps.quarters
import g3.version2.photos.transition.TransitionSteps.waitFor
import g3.videoeditor.AppStart
import g3.videoeditor.EditorStart
import g3.videoeditor.R
import g3.videoeditor.Video
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.myenum.TypeTransformCombo
import g3.videoeditor.myenum.TypeTransformIn
import g3.videoeditor.myenum.TypeTransformOut
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Transforms of a clip as the editor offers them: tap the clip, Editor bar -> Transform -> In, Out
 * or Combo, tap one in the list (or "none"), optionally "apply for all"; the preview and the
 * export's drawing show the clip move, fade or zoom as the transform defines, and the project
 * keeps them.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TransformTest {
    private fun clips(editor: MainEditorActivity) = editor.customViewMain.managerPhotos!!.controllerPhotos!!.listItemPhoto

    /** Selects [clip], opens Transform -> [button] and returns that panel. */
    private fun openPanel(editor: MainEditorActivity, clip: ItemPhoto, button: Int): EditorTransform {
        clip.viewClick!!.performClick()
        EditorStart.run(400)
        editor.managerEditor.btnEditorTransform.performClick()
        AppStart.idle(400)
        val buttons = editor.managerEditor.layoutButtonChildEditorTransform!!
        assertEquals(View.VISIBLE, buttons.visibility)
        buttons.findViewById<View>(button).performClick()
        AppStart.idle(400)
        val panel = when (button) {
            R.id.btnEditorTransformIn -> editor.managerEditor.editorTransformIn!!
            R.id.btnEditorTransformOut -> editor.managerEditor.editorTransformOut!!
            else -> editor.managerEditor.editorTransformCombo!!
        }
        assertTrue(panel.isShow())
        waitFor("the transform list") { list(panel).adapter != null }
        return panel
    }

    private fun list(panel: EditorTransform) = panel.layout!!.findViewById<RecyclerView>(R.id.recyclerViewTransform)

    /** Taps row [position] of the panel's list; the clip's transform plays once in the preview: paused. */
    private fun tap(editor: MainEditorActivity, panel: EditorTransform, position: Int) {
        holder(list(panel), position).itemView.findViewById<View>(R.id.rootView).performClick()
        pause(editor)
    }

    /** Back three times: the panel, the Transform buttons and the Editor bar close. */
    private fun close(editor: MainEditorActivity) {
        repeat(3) {
            editor.onBackPressed()
            AppStart.idle(400)
        }
        assertTrue(!ManagerEditor.isShow)
    }

    /** The first x, on the row 1/5 down, of the colour of part 1 (top right) of clip [clip]'s photo. */
    private fun border(frame: Bitmap, clip: Int) = firstX(frame, frame.height / 5, quarters[clip][1])

    @Test
    fun picksInOutAndComboForOneClipOrAllAndTheyMoveTheClipAsDefined() {
        EditorStart.grantStorage()
        val home = AppStart.home()
        val editor = EditorStart.pick(home, TransitionSteps.photos(3))
        val clips = clips(editor)
        val plain = frame(editor, 45)
        val width = plain.width
        // the border between the two top parts, at 2/5 of the width
        val at = border(plain, 0)
        assertTrue("$at", Math.abs(at - width * 2 / 5) <= 2)

        // In, "move left to right" over 1 s on the first clip: it comes in from the left, fast
        // then slowing, and is in place at the end; what has not come in yet is the black
        // background.
        val inPanel = openPanel(editor, clips[0], R.id.btnEditorTransformIn)
        assertEquals(TypeTransformIn.values().size, list(inPanel).adapter!!.itemCount)
        inPanel.seekBarDuration!!.progress = 1000
        tap(editor, inPanel, TypeTransformIn.MOVE_LEFT_TO_RIGHT.ordinal)
        assertEquals(TypeTransformIn.MOVE_LEFT_TO_RIGHT, clips[0].itemPhotoData.typeTransformIn)
        assertEquals(1000, clips[0].itemPhotoData.timeTransformIn)
        assertEquals(TypeTransformIn.NONE, clips[1].itemPhotoData.typeTransformIn)
        val moving = intArrayOf(6, 10, 30).map { border(frame(editor, it), 0) }
        assertTrue("$moving", moving[0] in 0 until moving[1] && moving[1] < moving[2] && Math.abs(moving[2] - at) <= 2)
        frame(editor, 1).let {
            assertTrue(brightness(it) < brightness(plain) / 2)
            assertTrue(TransitionSteps.near(it.getPixel(width - 5, it.height / 5), Color.BLACK))
        }
        // the preview draws it as well
        CustomViewMain.indexFrame = 10
        editor.refreshDraw()
        EditorStart.run(100)
        border(EditorStart.screen, 0).let { assertTrue("$it", Math.abs(it - moving[1]) <= 2) }

        // For all: every clip comes in the same way, in the same time.
        inPanel.btnApplyForAll!!.performClick()
        waitFor("apply for all") { clips.all { it.itemPhotoData.typeTransformIn == TypeTransformIn.MOVE_LEFT_TO_RIGHT } && editor.popupLoading?.isShowing != true }
        close(editor)
        assertEquals(listOf(1000, 1000, 1000), clips.map { it.itemPhotoData.timeTransformIn })
        border(frame(editor, 190), 2).let { assertTrue("$it", Math.abs(it - moving[1]) <= 2) }

        // Out, "fade out" over the whole second clip replaces its in: darker and darker, same
        // colours.
        val plain1 = frame(editor, 135)
        tap(editor, openPanel(editor, clips[1], R.id.btnEditorTransformOut), TypeTransformOut.FADE_OUT.ordinal)
        close(editor)
        assertEquals(TypeTransformOut.FADE_OUT, clips[1].itemPhotoData.typeTransformOut)
        assertEquals(3000, clips[1].itemPhotoData.timeTransformOut)
        assertEquals(TypeTransformIn.NONE, clips[1].itemPhotoData.typeTransformIn)
        val fading = intArrayOf(100, 135, 170).map { frame(editor, it) }
        val light = fading.map { brightness(it) }
        assertTrue("$light", brightness(plain1) > light[0] && light[0] > light[1] && light[1] > light[2] && light[2] < 0.2f * brightness(plain1))
        // (the top left part is cyan)
        quarter(fading[1], 0).let { assertTrue(Color.green(it) > 2 * Color.red(it) && Color.blue(it) > 2 * Color.red(it)) }

        // Combo, "zoom in" about the centre over the whole third clip: the borders move out from
        // the centre, to 1.1 times as large at the end (the border 2/5 of the way is 1/10 of the
        // width from the centre, and then 1.1 times that).
        tap(editor, openPanel(editor, clips[2], R.id.btnEditorTransformCombo), TypeTransformCombo.ZOOM_IN_CENTER.ordinal)
        close(editor)
        assertEquals(TypeTransformCombo.ZOOM_IN_CENTER, clips[2].itemPhotoData.typeTransformCombo)
        assertEquals(TypeTransformIn.NONE, clips[2].itemPhotoData.typeTransformIn)
        val zooming = intArrayOf(180, 225, 269).map { border(frame(editor, it), 2) }
        assertTrue("$zooming", Math.abs(zooming[0] - at) <= 2 && zooming[0] > zooming[1] && zooming[1] > zooming[2])
        assertTrue("$zooming", Math.abs(zooming[2] - (width / 2 - 1.1f * width / 10)) <= 3)

        // "None" takes the first clip's in away.
        tap(editor, openPanel(editor, clips[0], R.id.btnEditorTransformIn), 0)
        close(editor)
        assertEquals(TypeTransformIn.NONE, clips[0].itemPhotoData.typeTransformIn)
        assertEquals(0f, difference(frame(editor, 6), plain))
        val faded = frame(editor, 150)
        val zoomed = frame(editor, 250)

        // Saved with the project and opened again from home.
        EditorStart.archive(editor)
        EditorStart.returnHome(home)
        EditorStart.openRecent(home)
        val reopened = EditorStart.ready(AppStart.follow(home, MainEditorActivity::class.java), 3)
        pause(reopened)
        val restored = clips(reopened)
        assertEquals(listOf(TypeTransformIn.NONE, TypeTransformIn.NONE, TypeTransformIn.NONE), restored.map { it.itemPhotoData.typeTransformIn })
        assertEquals(TypeTransformOut.FADE_OUT, restored[1].itemPhotoData.typeTransformOut)
        assertEquals(3000, restored[1].itemPhotoData.timeTransformOut)
        assertEquals(TypeTransformCombo.ZOOM_IN_CENTER, restored[2].itemPhotoData.typeTransformCombo)
        assertTrue(difference(frame(reopened, 150), faded) < 0.02f)
        assertTrue(difference(frame(reopened, 250), zoomed) < 0.02f)

        // Combo "spin in" keeps pieces of the clip's picture: an export at 480p draws the same
        // frames as the preview's 720p, only smaller.
        tap(reopened, openPanel(reopened, restored[0], R.id.btnEditorTransformCombo), TypeTransformCombo.SPIN_IN.ordinal)
        close(reopened)
        val spinning = listOf(10, 40).map { frame(reopened, it) }
        var resized = false
        reopened.setResolution(480, { resized = true }, false)
        waitFor("the 480p size") { resized }
        listOf(10, 40).zip(spinning).forEach { (index, large) ->
            val small = frame(reopened, index)
            assertEquals(480, small.width)
            assertTrue(difference(small, Bitmap.createScaledBitmap(large, 480, small.height, true)) < 0.05f)
        }
    }

    /** A value that starts and ends the same (a scale of 1 to 1) holds it on every frame: it was 0, and the picture vanished. */
    @Test
    fun aValueThatDoesNotChangeHoldsOnEveryFrame() {
        assertEquals(1f, BaseCalculatorAnimation.getValue(5, 0, 10, 1f, 1f), 0f)
        assertEquals(1f, BaseCalculatorAnimation().scale(5, 0, 10, 1f, 1f, null), 0f)
    }

    /** In, "spin up" 1 and 2 on a project four times as tall as wide: each cuts its piece within the photo. */
    @Test
    fun spinUpOnAVeryTallProject() {
        val editor = EditorStart.open(1, EditorStart.photoFiles(1, 120, 480))
        assertEquals(4 * Video.widthHeightVideo.width, Video.widthHeightVideo.height)
        val clip = clips(editor)[0]
        val panel = openPanel(editor, clip, R.id.btnEditorTransformIn)
        for (type in listOf(TypeTransformIn.SPIN_UP_1, TypeTransformIn.SPIN_UP_2)) {
            tap(editor, panel, type.ordinal)
            assertEquals(type, clip.itemPhotoData.typeTransformIn)
        }
    }

    /** In, "move right to left, zoom out": on its first frame the clip, twice its size, is still right of the frame. */
    @Test
    fun rightToLeftZoomOutStartsOffTheFrame() {
        val editor = EditorStart.open(1, TransitionSteps.photos(1))
        val clip = clips(editor)[0]
        tap(editor, openPanel(editor, clip, R.id.btnEditorTransformIn), TypeTransformIn.MIX__MOVE_RIGHT_TO_LEFT__ZOOM_OUT.ordinal)
        close(editor)
        val first = frame(editor, 0)
        assertTrue(TransitionSteps.near(first.getPixel(first.width - 5, first.height / 2), Color.BLACK))
    }
}
