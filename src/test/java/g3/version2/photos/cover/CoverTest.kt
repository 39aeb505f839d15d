/*
 * Drives the cover panel's photo tab under Robolectric with native graphics, then checks the
 * exported video's pixels. A photo from the picker comes back through the shadow activity's result
 * and shows in the panel, Save in the panel applies it as the cover, and an export at 360p writes
 * the video. Colour is judged only by each bitmap's middle pixel. The steps must run in this
 * order, since each waits on state the previous one sets.
 */
package g3.version2.photos.cover

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import g3.version2.frames.FrameSteps.waitFor
import g3.version2.popup.PopupExportResolution
import g3.videoeditor.EditorStart
import g3.videoeditor.activity.MainPickImageActivity
import g3.videov2.module.toolsvideo.ToolsMedia
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** The cover panel's other tab: a photo from the picker is the video's cover, its first frame. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CoverTest {
    private fun centre(bitmap: Bitmap) = bitmap.getPixel(bitmap.width / 2, bitmap.height / 2)
    /**
     * One channel must be above 200 and the other two below 60: (30, 40, 230) passes, but (30, 40,
     * 190) fails.
     */
    private fun isBlue(pixel: Int) = Color.blue(pixel) > 200 && Color.red(pixel) < 60 && Color.green(pixel) < 60
    private fun isRed(pixel: Int) = Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60

    @Test
    fun aPhotoFromThePickerIsTheCoverAndTheVideosFirstFrame() {
        val gallery = EditorStart.gallery()
        // The third of three generated photos; the test relies on its centre reading as blue.
        val blue = EditorStart.photoFiles(3)[2]
        val editor = EditorStart.open(1)
        val cover = editor.coverManage!!
        cover.imgCoverVideo.performClick()
        EditorStart.run(500)

        // The photo tab opens the picker for one photo; its answer shows in the panel.
        cover.btnPickPhotoForCoverVideo.performClick()
        EditorStart.run(300)
        val pick = shadowOf(editor).nextStartedActivityForResult
        assertEquals(MainPickImageActivity::class.java.name, pick.intent.component!!.className)
        assertEquals("KEY_PICK_A_PHOTO", pick.intent.getStringExtra("KEY_PICK_IMAGE"))
        // The result is a list holding one path, passed to the same intent the picker was started
        // with.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putStringArrayListExtra("KEY_GET_IMAGE", arrayListOf(blue)))
        waitFor("the picked photo") { cover.isPickImage }
        assertEquals(View.VISIBLE, cover.imgPreviewCoverStorage.visibility)
        assertEquals(View.VISIBLE, cover.viewPickFromImage.visibility)

        // Save in the panel makes it the cover.
        editor.btnSave.performClick()
        waitFor("the cover") { cover.rootCover.visibility == View.GONE }
        assertTrue(isBlue(centre(editor.customViewMain.bitmapImageCoverVideo!!)))
        assertTrue(editor.customViewMain.applyCover)

        // The export opens on the cover, then shows the red photo.
        EditorStart.run(400)
        // Empties the queue of started activities so the wait below only sees one that the export
        // starts.
        while (shadowOf(editor).nextStartedActivity != null) continue
        editor.btnSave.performClick()
        EditorStart.run(400)
        val popup = ShadowDialog.getLatestDialog() as PopupExportResolution
        popup.btn360p!!.performClick()
        popup.btnSavePopupExportResolution!!.performClick()
        waitFor("the export", 60_000) { shadowOf(editor).peekNextStartedActivity() != null }
        // single() fails unless the gallery holds exactly one file after the export.
        val video = gallery.single().absolutePath
        // The frame at 0 must be the cover, while the later frame must show the project's own red
        // photo.
        assertTrue(isBlue(centre(ToolsMedia.frame(video, 0)!!)))
        assertTrue(isRed(centre(ToolsMedia.frame(video, 1_500_000)!!)))
    }
}
