package g3.version2.editor

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.widget.SeekBar
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.app.Activity
import android.content.Intent
import g3.version2.music.view.fragment.ViewPickAudioDialogFragment
import g3.version2.photos.transition.utils.HawkUtils
import g3.version2.tutorial.TutorialMainEditView
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import g3.version2.frames.FrameSteps.waitFor
import g3.version2.text.TextSteps
import g3.module.pickimage.TestMediaStore
import g3.version2.editor.customview.mask.MaskView
import g3.version2.music.CustomViewItemMusic
import g3.version2.music.MusicHost
import g3.videoeditor.EditorStart
import g3.videoeditor.customView.CustomViewMain
import g3.videov2.module.toolsvideo.ShadowProbedRetriever
import g3.videov2.module.toolsvideo.ToolsMedia
import org.robolectric.annotation.Config
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import lib.contentserver.ContentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/**
 * The tools of the editor's clip bar (tap a clip, then a tool): mask, crop, chroma key, overlay,
 * a video's volume, one duration for all, and the editor's first-use tutorial. In the first test
 * the first clip is a 320x240 photo, green on its left half and red on its right; the video is
 * 720x540, so the clip fills it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ClipToolsTest {
    @Before
    fun server() {
        ContentServer.start()
    }

    @After
    fun stop() {
        EditorStart.pauseAll()
        ContentServer.stop()
    }

    private fun run(ms: Long) = EditorStart.run(ms)

    private fun halves(): String {
        val dir = File(RuntimeEnvironment.getApplication().filesDir, "test_photos").apply { mkdirs() }
        val image = BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply {
            color = java.awt.Color.GREEN
            fillRect(0, 0, 160, 240)
            color = java.awt.Color.RED
            fillRect(160, 0, 160, 240)
            dispose()
        }
        return File(dir, "halves.jpg").also { ImageIO.write(image, "jpg", it) }.absolutePath
    }

    private fun near(pixel: Int, r: Int, g: Int, b: Int, tolerance: Int = 40) =
        Math.abs(Color.red(pixel) - r) < tolerance && Math.abs(Color.green(pixel) - g) < tolerance && Math.abs(Color.blue(pixel) - b) < tolerance

    private fun hex(p: Int) = Integer.toHexString(p)

    /** Frame 10 (on the first clip) as the export draws it. */
    private fun frame(editor: MainEditorActivity): Bitmap = TextSteps.exportFrame(editor, 10)

    @Test
    fun theClipToolsChangeWhatTheClipDraws() {
        val editor = EditorStart.open(paths = arrayListOf(halves(), EditorStart.photoFiles(3)[2]))
        val photos = editor.customViewMain.managerPhotos!!.controllerPhotos!!
        val clip = photos.listItemPhoto[0]
        val blue = photos.listItemPhoto[1]
        val tools = editor.managerEditor

        // With two clips, the first one 3 s long, the open editor puts a spotlight on its
        // transition button; three taps walk it over the clip and the themes button, then it is
        // gone and recorded.
        val tutorial = editor.tutorialMainEditView
        assertEquals(View.VISIBLE, tutorial.rlViewTutorial.visibility)
        assertEquals(View.VISIBLE, tutorial.llViewTouchToTransition.visibility)
        val spot = tutorial.spotlightView
        val icon = Rect().also { clip.btnTransition!!.getGlobalVisibleRect(it) }
        val at = IntArray(2).also { spot.getLocationInWindow(it) }
        val lit = Bitmap.createBitmap(spot.width, spot.height, Bitmap.Config.ARGB_8888).also { spot.draw(Canvas(it)) }
        assertEquals(0, Color.alpha(lit.getPixel(icon.centerX() - at[0], icon.centerY() - at[1])))
        assertTrue(Color.alpha(lit.getPixel(2, 2)) > 100)
        tutorial.llViewTouchToTransition.performClick()
        run(400)
        assertEquals(editor.getString(R.string.image_position_frame), tutorial.txtMessageTutorial.text.toString())
        tutorial.llViewTouchToTransition.performClick()
        run(400)
        assertEquals(editor.getString(R.string.tutorial_themes), tutorial.txtMessageTutorial.text.toString())
        tutorial.llViewTouchToTransition.performClick()
        assertEquals(View.GONE, tutorial.rlViewTutorial.visibility)
        assertTrue(HawkUtils<String>(TutorialMainEditView.TUTORIAL_TOUCH_TO_MOVE).isItemExist(TutorialMainEditView.TUTORIAL_TOUCH_TO_TRANSITION))

        // The first tap on a clip shows the tutorial: touch, then zoom, then it is gone for good.
        clip.viewClick!!.performClick()
        run(500)
        assertTrue(tutorial.llViewTouchToMove.isShown)
        tutorial.llViewTouchToMove.performClick()
        assertTrue(tutorial.llViewTouchToZoom.isShown)
        assertEquals(View.GONE, tutorial.llViewTouchToMove.visibility)
        tutorial.llViewTouchToZoom.performClick()
        assertEquals(View.GONE, tutorial.rlViewTutorial.visibility)
        clip.viewClick!!.performClick()
        run(300)
        assertEquals(View.GONE, tutorial.rlViewTutorial.visibility)
        assertTrue(ManagerEditor.isShow)

        // Draw and sky are not offered for a photo.
        assertEquals(View.GONE, tools.btnEditorDraw.visibility)
        assertEquals(View.GONE, tools.btnEditorSky.visibility)

        val before = frame(editor)
        assertTrue(near(before.getPixel(100, 270), 0, 255, 0))
        assertTrue(near(before.getPixel(620, 270), 255, 0, 0))
        assertTrue(near(before.getPixel(3, 3), 0, 255, 0))

        // Mask: a circle hides the middle (outward); inverted, only the middle is kept; none puts all back.
        tools.btnEditorMask.performClick()
        run(800)
        assertEquals(View.VISIBLE, editor.editorMaskView.visibility)
        TextSteps.tapItem(editor, R.id.editorMaskRvType, 2, 800)
        // Leaving "none" restyles every row's title, not only the two that changed hands.
        val title = TextSteps.holder(editor, R.id.editorMaskRvType, 1).itemView.findViewById<View>(R.id.txtTitleFilter)
        assertTrue((title.background as BitmapDrawable).bitmap.sameAs((editor.getDrawable(R.drawable.bg_name_item_filter) as BitmapDrawable).bitmap))
        val circle = frame(editor)
        assertTrue(near(circle.getPixel(300, 270), 0, 0, 0))
        assertTrue(near(circle.getPixel(3, 3), 0, 255, 0))
        assertTrue(near(circle.getPixel(620, 270), 255, 0, 0))
        TextSteps.click(editor, R.id.editorMaskBtnInvert)
        val inward = frame(editor)
        assertTrue(near(inward.getPixel(300, 270), 0, 255, 0))
        assertTrue(near(inward.getPixel(3, 3), 0, 0, 0))
        assertTrue(near(inward.getPixel(620, 270), 0, 0, 0))
        TextSteps.tapItem(editor, R.id.editorMaskRvType, 0, 800)
        assertTrue(frame(editor).sameAs(before))
        editor.onBackPressed()
        run(400)
        assertEquals(View.GONE, editor.editorMaskView.visibility)

        // Crop 1:1: the middle square of the photo, drawn inside the 4:3 video with bars at its sides.
        tools.btnEditorCrop.performClick()
        run(800)
        assertEquals(View.VISIBLE, editor.cropMagicView.visibility)
        TextSteps.tapItem(editor, R.id.recyclerViewCrop, 0, 300)
        editor.cropMagicView.findViewById<View>(R.id.ivApply).performClick()
        run(800)
        assertEquals(Rect(40, 0, 280, 240), clip.itemPhotoData.rectCrop)
        val cropped = frame(editor)
        assertTrue(near(cropped.getPixel(30, 270), 0, 0, 0))
        assertTrue(near(cropped.getPixel(3, 3), 0, 0, 0))
        assertTrue(near(cropped.getPixel(100, 270), 0, 255, 0))
        assertTrue(near(cropped.getPixel(620, 270), 255, 0, 0))

        // Chroma key: a touch on the green half picks green; with some intensity green lets the
        // background through, red stays.
        tools.btnEditorChromakey.performClick()
        run(800)
        val key = editor.editorChromaKeyView
        assertEquals(View.VISIBLE, key.visibility)
        TextSteps.gesture(key, key.width * 0.2f to key.height * 0.5f, key.width * 0.2f to key.height * 0.5f)
        assertTrue(near(clip.itemPhotoData.chroma_key_color, 0, 255, 0))
        TextSteps.click(editor, R.id.editorChromaKeyLayoutIntensity)
        TextSteps.slide(TextSteps.shown(editor.window.decorView, R.id.editorChromaKeySeekIntensity) as SeekBar, 0.6f)
        assertTrue(clip.itemPhotoData.chroma_key_threshold > 0f)
        val keyed = frame(editor)
        assertTrue(near(keyed.getPixel(100, 270), 0, 0, 0))
        assertTrue(near(keyed.getPixel(620, 270), 255, 0, 0))
        editor.onBackPressed()
        run(400)
        assertTrue(key.visibility != View.VISIBLE)
        assertTrue(near(frame(editor).getPixel(100, 270), 0, 0, 0))

        // Overlay: the first image of the library (orange), screened over the clip, then over every
        // clip; "none" takes it off the clip again.
        tools.btnEditorOverlay.performClick()
        val overlay = tools.editorOverlay!!
        waitFor("the overlay list") { (overlay.editorOverlayAdapter?.itemCount ?: 0) > 1 }
        TextSteps.tapItem(editor, R.id.recyclerViewOverlay, 1, 300)
        waitFor("the overlay image") { clip.overlay != null }
        assertEquals(PorterDuff.Mode.SCREEN, clip.overlay!!.modeDraw)
        val orange = frame(editor).getPixel(620, 270)
        assertTrue(hex(orange), Color.red(orange) > 200 && Color.green(orange) > 100)
        assertNull(blue.overlay)
        overlay.btnApplyForAll!!.performClick()
        waitFor("the overlay on every clip") { blue.overlay != null }
        val onBlue = TextSteps.exportFrame(editor, blue.itemPhotoData.startIndexFrame + 10).getPixel(360, 270)
        assertTrue(hex(onBlue), Color.red(onBlue) > 150 && Color.blue(onBlue) > 200)
        TextSteps.tapItem(editor, R.id.recyclerViewOverlay, 0, 300)
        assertNull(clip.overlay)
        assertTrue(near(frame(editor).getPixel(620, 270), 255, 0, 0))
        assertNotNull(blue.overlay)
        editor.onBackPressed()
        run(400)

        // Music taken from a video: once it is in the timeline the drag hint points at it; a tap
        // shows the move step, a second one dismisses it. The tone stands for both the picked video
        // and the converter's mp3 (the converter itself is AudioOfVideoTest's).
        val song = MusicHost.tone(File(editor.filesDir, "tutorial.mp3"), 1.0)
        MusicHost.playerReads(1000)
        editor.findViewById<View>(R.id.btnMusic).performClick()
        run(400)
        (ShadowDialog.getLatestDialog() as ViewPickAudioDialogFragment).viewPickAudioFromVideo.performClick()
        run(300)
        val pick = shadowOf(editor).nextStartedActivityForResult
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra("KEY_SELECT_TO_VIDEO", arrayListOf(song.absolutePath)))
        run(300)
        val convert = shadowOf(editor).nextStartedActivityForResult
        shadowOf(editor).receiveResult(convert.intent, Activity.RESULT_OK,
            Intent().putExtra("INTENT_SUCCESS_VIDEO_PATH", song.absolutePath))
        val timeline = editor.managerMusic!!.managerCustomViewItemInTimeLine!!
        waitFor("the music") { timeline.getListKey().size == 1 }
        run(500)
        assertEquals(View.VISIBLE, tutorial.rlViewTutorial.visibility)
        assertEquals(View.VISIBLE, tutorial.llViewDrag.visibility)
        tutorial.llViewDrag.performClick()
        assertEquals(View.GONE, tutorial.llViewDrag.visibility)
        assertEquals(View.VISIBLE, tutorial.llViewMoveItem.visibility)
        tutorial.llViewMoveItem.performClick()
        assertEquals(View.GONE, tutorial.rlViewTutorial.visibility)
    }

    /** A touch event on [view] with one finger per point (ids 0, 1, ...). */
    private fun touch(view: View, action: Int, vararg points: Pair<Float, Float>) {
        val t = SystemClock.uptimeMillis()
        val properties = Array(points.size) { i -> MotionEvent.PointerProperties().apply { id = i; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(points.size) { i -> MotionEvent.PointerCoords().apply { x = points[i].first; y = points[i].second } }
        val event = MotionEvent.obtain(t, t, action, points.size, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
        view.dispatchTouchEvent(event)
        event.recycle()
    }

    @Test
    fun aOneFingerTouchOnTheMaskAfterACancelledPinch() {
        val editor = EditorStart.open(1)
        val clip = editor.customViewMain.managerPhotos!!.controllerPhotos!!.listItemPhoto[0]
        clip.viewClick!!.performClick()
        run(500)
        editor.managerEditor.btnEditorMask.performClick()
        run(800)
        TextSteps.tapItem(editor, R.id.editorMaskRvType, 2, 800)
        val mask = editor.editorMaskView
        val (x, y) = mask.width / 2f to mask.height / 2f
        // Two fingers pinch the circle; the system cancels the gesture (as when a dialog takes the
        // screen); then one finger moves over the mask.
        touch(mask, MotionEvent.ACTION_DOWN, x to y)
        touch(mask, MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), x to y, x + 100f to y)
        touch(mask, MotionEvent.ACTION_MOVE, x to y, x + 150f to y)
        touch(mask, MotionEvent.ACTION_CANCEL, x to y, x + 150f to y)
        touch(mask, MotionEvent.ACTION_DOWN, 5f to 5f)
        touch(mask, MotionEvent.ACTION_MOVE, 25f to 25f)
        touch(mask, MotionEvent.ACTION_UP, 25f to 25f)
        run(300)
        assertEquals(MaskView.TypeMask.CIRCLE, clip.itemPhotoData.mask_type_draw)
    }

    @Test
    @Config(shadows = [ShadowProbedRetriever::class])
    fun aVideoClipsVolumeAndOneDurationForEveryPhoto() {
        val video = ToolsMedia.video(File(TestMediaStore.folder("Movies"), "clip.mp4"), seconds = 2)
        MusicHost.playerReads(2000)
        val editor = EditorStart.open(paths = arrayListOf(EditorStart.photoFiles(2)[0], EditorStart.photoFiles(2)[1], video.absolutePath))
        val photos = editor.customViewMain.managerPhotos!!.controllerPhotos!!
        val (red, green, clip) = photos.listItemPhoto.toList()
        val music = editor.managerMusic!!.managerCustomViewItemInTimeLine!!
        waitFor("the clip's sound") { music.getListKey().size == 1 }
        val sound = music.getItem(music.getListKey()[0]) as CustomViewItemMusic
        val tools = editor.managerEditor

        // Volume: offered for the video (not its duration), 30 % for the clip and its sound.
        clip.viewClick!!.performClick()
        run(500)
        assertEquals(View.VISIBLE, tools.btnEditorVolume.visibility)
        assertEquals(View.GONE, tools.btnEditorDuration.visibility)
        tools.btnEditorVolume.performClick()
        run(500)
        TextSteps.slide(TextSteps.shown(editor.window.decorView, R.id.seekBarVolume) as SeekBar, 0.3f)
        assertEquals(0.3f, clip.itemPhotoData.itemVideoData.volume, 0.02f)
        assertEquals(clip.itemPhotoData.itemVideoData.volume, sound.itemViewData.volume)
        editor.onBackPressed()
        run(400)

        // Duration 5 s for every photo: the video keeps its own length.
        red.viewClick!!.performClick()
        run(500)
        assertEquals(View.GONE, tools.btnEditorVolume.visibility)
        tools.btnEditorDuration.performClick()
        run(500)
        tools.editorDuration!!.btn5s!!.performClick()
        run(300)
        tools.editorDuration!!.btnApplyForAll!!.performClick()
        run(800)
        assertEquals(listOf(5000, 5000, 2000), listOf(red.duration, green.duration, clip.duration))
        assertEquals(listOf(0, 150, 300), photos.listItemPhoto.map { it.itemPhotoData.startIndexFrame })
        assertEquals(360, CustomViewMain.totalFrame)
    }
}
