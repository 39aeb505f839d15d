/*
 * Opens the editor on one photo, adds a text "Hi", a frame and the first library sticker, and
 * records where the white text and the emoji-coloured sticker sit on export frame 10. It then
 * switches the Canvas panel to 1:1 and checks the video size, the bars, the frame's corners, and
 * that both boxes and the timeline counts are unchanged. Next it exports at 360p and reads the
 * file's size with ffprobe, and finally returns to the origin ratio. The content server runs only
 * for the length of each test.
 */
package g3.version2.popup

import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import g3.version2.frames.FrameSteps
import g3.version2.frames.FrameSteps.waitFor
import g3.version2.text.TextSteps
import g3.videoeditor.EditorStart
import g3.videoeditor.R
import g3.videoeditor.Video
import g3.version2.WidthHeight
import g3.videoeditor.activity.MainEditorActivity

import lib.contentserver.ContentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * The editor's Canvas panel (ratio): the red 4:3 photo, a text, a sticker and a frame follow the
 * chosen ratio, and the export has its size.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CanvasTest {
    /**
     * Started before each test: the sticker page picked below is filled from the content server.
     */
    @Before
    fun server() {
        ContentServer.start()
    }

    /**
     * Stopped after each test, so every test starts its own server.
     */
    @After
    fun stop() {
        ContentServer.stop()
    }

    /**
     * The colour of the Emoji stickers' discs, used to find the sticker's pixels.
     */
    private val emoji = Color.rgb(0xf5, 0xb7, 0x00)

    /**
     * Each channel must be strictly within 40 of the target, so a pixel 40 away in any channel is
     * not near.
     */
    private fun near(p: Int, color: Int) = Math.abs(Color.red(p) - Color.red(color)) < 40 &&
        Math.abs(Color.green(p) - Color.green(color)) < 40 && Math.abs(Color.blue(p) - Color.blue(color)) < 40

    /** The box holding the pixels near [color] in [bitmap], as left, top, right, bottom. */
    private fun box(bitmap: Bitmap, color: Int, margin: Int = 60): List<Int> {
        // Starting at the extremes lets the first match set all four edges; with no match the
        // result is MAX_VALUE, MAX_VALUE, -1, -1.
        var l = Int.MAX_VALUE; var t = Int.MAX_VALUE; var r = -1; var b = -1
        // The 60 pixel margin keeps the edges out of the box: that is where the frame draws white,
        // which would otherwise count as text.
        for (y in margin until bitmap.height - margin) for (x in margin until bitmap.width - margin) {
            val p = bitmap.getPixel(x, y)
            if (near(p, color)) {
                // Each edge grows on its own: matches at (200,100) and (180,150) give 180, 100,
                // 200, 150.
                if (x < l) l = x; if (y < t) t = y; if (x > r) r = x; if (y > b) b = y
            }
        }
        return listOf(l, t, r, b)
    }

    @Test
    fun theRatioReshapesTheVideoAndWhatIsOnIt() {
        // Taken before the export; after it, single() expects exactly one video in it.
        val gallery = EditorStart.gallery()
        val editor = EditorStart.open(1)
        TextSteps.addText(editor, "Hi")
        FrameSteps.add(editor, 0)
        TextSteps.click(editor, R.id.btnSticker)
        // holder throws until row 0 exists, so runCatching turns "not yet" into a retry instead of
        // a failure.
        waitFor("the sticker page") { runCatching { TextSteps.holder(editor, R.id.recyclerViewPageSticker, 0) }.isSuccess }
        TextSteps.holder(editor, R.id.recyclerViewPageSticker, 0).itemView.performClick()
        val stickers = editor.customViewMain.controllerSticker
        // Waits for isInit as well as the count, since the sticker is listed before it reports
        // itself ready.
        waitFor("the sticker") { stickers.listItemSticker.size == 1 && stickers.listItemSticker[0].itemStickerData.isInit }
        EditorStart.run(300)
        editor.onBackPressed()
        EditorStart.run(300)
        val before = TextSteps.exportFrame(editor, 10)
        val text = box(before, Color.WHITE)
        val sticker = box(before, emoji)
        // The box is 360x360, and its centre (359.5, 269.5) is the centre of the 720x540
        // origin-ratio video.
        assertEquals(listOf(180, 90, 539, 449), sticker)

        // 1:1: the video is square, the photo keeps its shape between bars, the frame's corners
        // move to the new corners; the text and the sticker are made again where they were.
        TextSteps.click(editor, R.id.btnCanvas)
        TextSteps.click(editor, R.id.btnCanvas1_1)
        // A ratio change rebuilds the text and the sticker, so both lists must be back to one
        // item, with the loading popup gone, before drawing.
        waitFor("the new ratio") {
            editor.popupLoading?.isShowing != true && stickers.listItemSticker.size == 1 && editor.customViewMain.controllerTextSticker.listItemSticker.size == 1
        }
        assertEquals(WidthHeight(720, 720), Video.widthHeightVideo)
        val square = TextSteps.exportFrame(editor, 10)
        assertEquals(720, square.height)
        // The 4:3 photo is 720x540 inside the 720x720 square, which leaves 90 pixel bars above and
        // below; y = 30 lies in the top bar.
        assertEquals(Color.BLACK, square.getPixel(360, 30))
        assertTrue(near(square.getPixel(100, 360), Color.RED))
        // The white corners show that the frame was stretched to the square's new corners.
        assertEquals(Color.WHITE, square.getPixel(3, 3))
        assertEquals(Color.WHITE, square.getPixel(716, 716))
        // The same boxes as before the change mean the text and the sticker were remade at the
        // same pixels.
        assertEquals(text, box(square, Color.WHITE))
        assertEquals(sticker, box(square, emoji))
        assertEquals(1, editor.customViewMain.controllerTextSticker.listItemSticker.size)
        // The timeline also holds one item each, so remaking them added no duplicates.
        assertEquals(1, editor.managerText.managerCustomViewItemInTimeLine!!.countTotalItemInList)
        assertEquals(1, stickers.listItemSticker.size)
        assertEquals(1, editor.managerSticker.managerCustomViewItemInTimeLine!!.countTotalItemInList)
        editor.onBackPressed()
        EditorStart.run(400)

        // The export has the square size: 360x360 at 360p.
        while (shadowOf(editor).nextStartedActivity != null) continue
        editor.btnSave.performClick()
        EditorStart.run(400)
        val popup = ShadowDialog.getLatestDialog() as PopupExportResolution
        popup.btn360p!!.performClick()
        popup.btnSavePopupExportResolution!!.performClick()
        waitFor("the export", 60_000) { shadowOf(editor).peekNextStartedActivity() != null }
        val video = gallery.single()
        // With csv=p=0, ffprobe prints "width,height" for the first video stream; the 720x720
        // video at 360p gives "360,360".
        val size = ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "stream=width,height", "-of", "csv=p=0", video.absolutePath)
            .redirectErrorStream(true).start().inputStream.bufferedReader().readText().trim()
        assertEquals("360,360", size)

        // Origin: back to the first photo's 4:3.
        EditorStart.run(400)
        TextSteps.click(editor, R.id.btnCanvas)
        TextSteps.click(editor, R.id.btnCanvasOrigin)
        waitFor("the origin ratio") { editor.popupLoading?.isShowing != true }
        // Origin restores the first photo's 4:3 size, 720x540.
        assertEquals(WidthHeight(720, 540), Video.widthHeightVideo)
    }
}
