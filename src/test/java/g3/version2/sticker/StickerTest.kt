/*
 * Drives the sticker tools of the editor under Robolectric, with a content server that serves the
 * Emoji library. One test adds a library sticker and checks its span, opacity and transforms;
 * another checks which way each exit moves; a third checks the library's page marking. Two more
 * move, scale, re-span, duplicate and delete a picked photo sticker, or drag a rotated one. The
 * last test saves a project with a text and a sticker, reopens it, and checks the exported video's
 * frames with ffmpeg. addEmoji and centreOf are shared by most tests; frames are read through
 * exportFrame, which renders a given frame index.
 */
package g3.version2.sticker

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.PointF
import android.view.View
import android.widget.SeekBar
import g3.version2.CustomTimelineVideo
import g3.version2.popup.PopupExportResolution
import g3.version2.sticker.transfrom.StickerTypeTransformCombo
import g3.version2.sticker.transfrom.StickerTypeTransformIn
import g3.version2.sticker.transfrom.StickerTypeTransformOut
import g3.version2.text.TextSteps.addText
import g3.version2.text.TextSteps.click
import g3.version2.text.TextSteps.count
import g3.version2.text.TextSteps.exportFrame
import g3.version2.text.TextSteps.gesture
import g3.version2.text.TextSteps.holder
import g3.version2.text.TextSteps.paused
import g3.version2.text.TextSteps.run
import g3.version2.text.TextSteps.shown
import g3.version2.text.TextSteps.slide
import g3.version2.text.TextSteps.tapItem
import g3.version2.text.TextSteps.waitFor
import g3.version2.text.animsticker.TypeAnimTextIn
import g3.version2.text.fragment.TextInAnimationFragment
import g3.videoeditor.AppStart
import g3.videoeditor.EditorStart
import g3.videoeditor.R
import g3.videoeditor.activity.DirectSaveDoneActivity
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.activity.MainPickImageActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.myenum.TypeProjectVideo
import g3.videoeditor.sticker.ItemSticker
import g3.videoeditor.sticker.LibraryStickerView
import g3.videoeditor.sticker.TypeSticker
import lib.contentserver.ContentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StickerTest {
    /** The Emoji stickers of the content server are 96x96 discs of this colour. */
    private val emoji = Color.rgb(0xf5, 0xb7, 0x00)

    /**
     * The library pages and the Emoji stickers come from this server, so it runs for each test.
     */
    @Before
    fun server() {
        ContentServer.start()
    }

    @After
    fun stop() {
        ContentServer.stop()
    }

    /** Sticker panel -> the library (it opens itself while there is no sticker) -> the first Emoji. */
    private fun addEmoji(editor: MainEditorActivity): ItemSticker {
        // The panel button is used only while the list is empty, because the library opens itself
        // then; after that, the add button opens it.
        val controller = editor.customViewMain.controllerSticker
        val before = controller.listItemSticker.size
        if (before == 0) click(editor, R.id.btnSticker) else click(editor, R.id.btnStickerAdd)
        assertEquals(View.VISIBLE, editor.libraryStickerView.rootStickerView.visibility)
        // holder throws until row 0 is laid out, so the wait retries through runCatching.
        waitFor("the sticker page") { runCatching { holder(editor, R.id.recyclerViewPageSticker, 0) }.isSuccess }
        holder(editor, R.id.recyclerViewPageSticker, 0).itemView.performClick()
        // The new sticker is taken to be the last entry, once the count has grown by one and that
        // entry reports isInit.
        waitFor("the sticker") { controller.listItemSticker.size == before + 1 && controller.listItemSticker.last().itemStickerData.isInit }
        run(200)
        return controller.listItemSticker.last()
    }

    /** The colour at the centre of [sticker] on the export frame [frame]. */
    private fun centreOf(editor: MainEditorActivity, sticker: ItemSticker, frame: Int = 10): Int {
        val data = sticker.itemStickerData
        // Treats pointTranslate as the top-left corner of the bitmap: a 96x96 disc at (312, 222)
        // gives the centre (360, 270).
        val x = data.pointTranslate.x + sticker.bitmapPhoto!!.width / 2f
        val y = data.pointTranslate.y + sticker.bitmapPhoto!!.height / 2f
        return exportFrame(editor, frame).getPixel(x.toInt(), y.toInt())
    }

    /**
     * Channels must each differ by less than 40; alpha is ignored.
     */
    private fun near(a: Int, b: Int) = Math.abs(Color.red(a) - Color.red(b)) < 40 &&
        Math.abs(Color.green(a) - Color.green(b)) < 40 && Math.abs(Color.blue(a) - Color.blue(b)) < 40

    /**
     * On failure, the message shows both colours in hex.
     */
    private fun assertColour(expected: Int, actual: Int) =
        assertTrue("expected #${Integer.toHexString(expected)}, found #${Integer.toHexString(actual)}", near(expected, actual))

    @Test
    fun addsALibraryStickerAdjustsAndTransformsIt() {
        // Two photos: the assertions below expect red under the sticker at frame 10 and green at
        // frame 120.
        val editor = EditorStart.open(2)
        val sticker = addEmoji(editor)
        val data = sticker.itemStickerData
        assertEquals(TypeSticker.ONE_PHOTO, data.typeSticker)
        assertTrue(data.pathFolder, data.pathFolder.endsWith("/files/sticker/Emoji/1.png"))
        assertEquals(View.GONE, editor.libraryStickerView.rootStickerView.visibility)
        // On the timeline from the playhead, 3 s long; in the middle of the video, on the preview too.
        assertEquals(0, data.startIndexFrame)
        assertEquals(90, data.endIndexFrame)
        assertColour(emoji, centreOf(editor, sticker))
        assertColour(emoji, EditorStart.centre())
        // Not after its span, nor away from it.
        assertColour(Color.GREEN, centreOf(editor, sticker, 120))
        // (20, 20) is away from the disc, so the red photo shows there.
        assertColour(Color.RED, exportFrame(editor, 10).getPixel(20, 20))

        // Adjust: half opacity, then "apply for the whole video".
        click(editor, R.id.btnStickerAdjust)
        slide(shown(editor.window.decorView, R.id.seekBarAlphaSticker) as SeekBar, 0.5f)
        // The loose range covers about half of 255 (127.5), whatever rounding the seek bar
        // applies.
        assertTrue("alpha ${data.alpha}", data.alpha in 100..160)
        val half = centreOf(editor, sticker)
        // At half alpha, the disc (245, 183, 0) over red (255, 0, 0) mixes to about (250, 92, 0):
        // red stays above 240 and green lands in 60..130.
        assertTrue(Color.red(half) > 240 && Color.green(half) in 60..130)
        shown(editor.window.decorView, R.id.btnApplyForAllTime).performClick()
        run(300)
        assertEquals(0, data.startIndexFrame)
        // "Apply for the whole video" stretches the span from frame 0 to
        // CustomViewMain.totalFrame.
        assertEquals(CustomViewMain.totalFrame, data.endIndexFrame)
        editor.onBackPressed()
        run(300)

        // Transform in, out and combo: each replaces the others.
        click(editor, R.id.btnStickerTransform)
        click(editor, R.id.btnEditorTransformIn)
        // Row 1 is expected to hold the enum's second value, which the next assertion checks.
        tapItem(editor, R.id.recyclerViewTransform, 1)
        paused(editor)
        assertEquals(StickerTypeTransformIn.values()[1], data.stickerTypeTransformIn)
        assertTrue(data.timeTransformIn > 0)
        // the sticker moves in: at its first frame it is not at its place yet
        val placed = centreOf(editor, sticker, 80)
        val entering = centreOf(editor, sticker, 0)
        // Frame 80 lies inside the span, after the move-in; frame 0 is its first frame, where the
        // disc has not arrived yet.
        assertTrue("#${Integer.toHexString(entering)} #${Integer.toHexString(placed)}", !near(entering, placed))
        editor.onBackPressed()
        run(300)
        click(editor, R.id.btnEditorTransformOut)
        tapItem(editor, R.id.recyclerViewTransform, 1)
        paused(editor)
        assertEquals(StickerTypeTransformOut.values()[1], data.stickerTypeTransformOut)
        // Choosing an exit reset the entry to NONE: only one kind of transform is kept at a time.
        assertEquals(StickerTypeTransformIn.NONE, data.stickerTypeTransformIn)
        editor.onBackPressed()
        run(300)
        click(editor, R.id.btnEditorTransformCombo)
        tapItem(editor, R.id.recyclerViewTransform, 1)
        paused(editor)
        assertEquals(StickerTypeTransformCombo.values()[1], data.stickerTypeTransformCombo)
        // Likewise, a combo clears the exit.
        assertEquals(StickerTypeTransformOut.NONE, data.stickerTypeTransformOut)
    }

    @Test
    fun aStickerLeavesTheWayItsExitIsNamed() {
        val editor = EditorStart.open(2)
        val data = addEmoji(editor).itemStickerData
        click(editor, R.id.btnStickerTransform)
        click(editor, R.id.btnEditorTransformOut)
        /** How far the sticker's centre goes from the first frame of the exit [type] to its last. */
        fun exit(type: StickerTypeTransformOut): PointF {
            tapItem(editor, R.id.recyclerViewTransform, type.ordinal)
            paused(editor)
            assertEquals(type, data.stickerTypeTransformOut)
            // Rendering updates pointRotate, so the late value is copied into a new PointF before
            // the second render overwrites it.
            exportFrame(editor, data.endIndexFrame - 1)
            val late = PointF(data.pointRotate.x, data.pointRotate.y)
            exportFrame(editor, data.indexStartFrameTransformOut)
            // Returns the early position subtracted from the late one, that is, the displacement
            // during the exit.
            return PointF(late.x - data.pointRotate.x, late.y - data.pointRotate.y)
        }
        val diagonal = exit(StickerTypeTransformOut.MOVE_LEFT_TOP_TO_RIGHT_BOTTOM)
        // Screen y grows downward, so a move from the left-top to the right-bottom gives positive
        // x and y.
        assertTrue("$diagonal", diagonal.x > 0 && diagonal.y > 0)
        // The exits that move and zoom at once go the way they are named too.
        assertTrue(exit(StickerTypeTransformOut.MIX__MOVE_LEFT_TO_RIGHT__ZOOM_IN).x > 0)
        assertTrue(exit(StickerTypeTransformOut.MIX__MOVE_RIGHT_TO_LEFT__ZOOM_OUT).x < 0)
    }

    @Test
    fun theLibrarysFirstPageIsMarkedAgainWhenSwipedBackTo() {
        val editor = EditorStart.open(1)
        click(editor, R.id.btnSticker)
        waitFor("the sticker page") { runCatching { holder(editor, R.id.recyclerViewPageSticker, 0) }.isSuccess }
        val library = editor.libraryStickerView
        // Swiping away and back is what must restore the mark on the first page.
        library.viewPagerSticker.currentItem = 1
        run(300)
        library.viewPagerSticker.currentItem = 0
        run(300)
        // Title 0 is the photo picker, so page 0 is title 1.
        assertEquals(1, library.titleLibraryExposureAdapter!!.indexSelected)
        assertEquals(0, LibraryStickerView.pageOld)
    }

    @Test
    fun aPickedPhotoStickerIsMovedScaledSpannedDuplicatedAndDeleted() {
        val editor = EditorStart.open(2)
        val controller = editor.customViewMain.controllerSticker

        // The library's first title is the photo picker; the picked photo becomes the sticker.
        click(editor, R.id.btnSticker)
        waitFor("the sticker titles") { runCatching { holder(editor, R.id.recyclerViewTitleLibrarySticker, 0) }.isSuccess }
        tapItem(editor, R.id.recyclerViewTitleLibrarySticker, 0)
        // Takes the picker launch from the shadow's queue, so its intent can be checked and
        // answered.
        val pick = shadowOf(editor).nextStartedActivityForResult
        assertEquals(MainPickImageActivity::class.java.name, pick.intent.component!!.className)
        assertEquals("KEY_PICK_A_PHOTO", pick.intent.getStringExtra("KEY_PICK_IMAGE"))
        val photo = EditorStart.photoFiles(3, 200, 200)[2]
        // Answers the pick with RESULT_OK and a single path under KEY_GET_IMAGE, the way the
        // picker returns photos.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putStringArrayListExtra("KEY_GET_IMAGE", arrayListOf(photo)))
        waitFor("the photo sticker") { controller.listItemSticker.size == 1 && controller.listItemSticker[0].itemStickerData.isInit }
        run(200)
        val sticker = controller.listItemSticker[0]
        val data = sticker.itemStickerData
        // A photo sticker keeps the photo's own path in pathFolder.
        assertEquals(photo, data.pathFolder)
        assertEquals(TypeSticker.ONE_PHOTO, data.typeSticker)
        // the third test photo is blue, drawn over the red one
        assertColour(Color.BLUE, centreOf(editor, sticker))

        // Dragged on the preview (the touch layer hands touches to the stickers while their panel is open).
        editor.refreshDraw()
        val start = PointF(data.pointTranslate.x, data.pointTranslate.y)
        val cx = data.pointRotate.x
        val cy = data.pointRotate.y
        // The points are the centre, a short first step, the target, and the target again, for a
        // total move of (-150, -80).
        gesture(editor.viewTouch, cx to cy, cx - 20 to cy - 10, cx - 150 to cy - 80, cx - 150 to cy - 80)
        assertEquals(start.x - 150, data.pointTranslate.x, 0.5f)
        assertEquals(start.y - 80, data.pointTranslate.y, 0.5f)
        val moved = exportFrame(editor, 10)
        assertColour(Color.BLUE, moved.getPixel((cx - 150).toInt(), (cy - 80).toInt()))
        // A point 60 pixels below and to the right of the old centre now shows the red photo
        // underneath.
        assertColour(Color.RED, moved.getPixel(cx.toInt() + 60, cy.toInt() + 60))

        // Its corner handle scales it.
        editor.refreshDraw()
        val tools = controller.toolsSticker
        // The handle's centre is its position plus half its size.
        val hx = tools.pointBtnRotate.x + tools.btnZoomRotate!!.width / 2f
        val hy = tools.pointBtnRotate.y + tools.btnZoomRotate!!.height / 2f
        val ox = data.pointRotate.x
        val oy = data.pointRotate.y
        // Drags the handle out to 1.5 times its distance from the sticker's centre: a handle 100
        // pixels off ends up 150 pixels off, for a scale of about 1.5; the check asks for more
        // than 1.3.
        gesture(editor.viewTouch, hx to hy, hx + 1 to hy + 1, ox + (hx - ox) * 1.5f to oy + (hy - oy) * 1.5f, ox + (hx - ox) * 1.5f to oy + (hy - oy) * 1.5f)
        assertTrue("scale ${data.scale}", data.scale > 1.3f)

        // Time span: the right handle of its border on the timeline, 30 frames on.
        val border = editor.managerViewBorderOfItemInTimeLine
        assertTrue(border.isShow())
        val end = data.endIndexFrame
        // widthOneFrame is the width of one frame on the timeline, in pixels; dx spans 30 of them.
        val dx = 30f * CustomTimelineVideo.widthOneFrame
        gesture(border.btnRightMask!!, 10f to 10f, 20f to 10f, 10f + dx to 10f, 10f + dx to 10f)
        // A tolerance of one frame absorbs rounding from pixels to frames.
        assertEquals(end + 30f, data.endIndexFrame.toFloat(), 1f)
        // end + 20 lies past the old end but inside the new span, so the disc must show there.
        assertColour(Color.BLUE, exportFrame(editor, end + 20).getPixel(ox.toInt(), oy.toInt()))

        // Duplicate: the copy lies lower, with the same span.
        click(editor, R.id.btnStickerDuplicate)
        waitFor("the copy") { controller.listItemSticker.size == 2 && controller.listItemSticker[1].itemStickerData.isInit }
        val copy = controller.listItemSticker[1].itemStickerData
        assertNotEquals(data.id, copy.id)
        assertEquals(data.pathFolder, copy.pathFolder)
        assertEquals(data.pointTranslate.x, copy.pointTranslate.x, 0.5f)
        // The copy is offset downward, at the same x, and keeps the same span.
        assertTrue(copy.pointTranslate.y > data.pointTranslate.y)
        assertEquals(data.startIndexFrame, copy.startIndexFrame)
        assertEquals(data.endIndexFrame, copy.endIndexFrame)
        assertEquals(2, editor.managerSticker.managerCustomViewItemInTimeLine!!.countTotalItemInList)

        // Delete the selected copy after the confirmation.
        click(editor, R.id.btnStickerDelete)
        // The confirmation dialog's button removes the selected copy, leaving only the original's
        // id.
        shown(editor.window.decorView, R.id.btnApplyForAll).performClick()
        run(300)
        assertEquals(listOf(data.id), controller.listItemSticker.map { it.itemStickerData.id })
        assertEquals(1, editor.managerSticker.managerCustomViewItemInTimeLine!!.countTotalItemInList)
    }

    @Test
    fun aStickerTurnedBackwardsIsStillDraggedFromItsCentre() {
        val editor = EditorStart.open(2)
        val data = addEmoji(editor).itemStickerData
        // Turned 200 degrees counter-clockwise with its corner handle.
        data.rotate = -200f
        editor.refreshDraw()
        val start = PointF(data.pointTranslate.x, data.pointTranslate.y)
        val cx = data.pointRotate.x
        val cy = data.pointRotate.y
        gesture(editor.viewTouch, cx to cy, cx - 20 to cy - 10, cx - 100 to cy - 50, cx - 100 to cy - 50)
        // The drag still moves the sticker by exactly the finger's offset, with no turn applied to
        // it.
        assertEquals(start.x - 100, data.pointTranslate.x, 0.5f)
        assertEquals(start.y - 50, data.pointTranslate.y, 0.5f)
    }

    /** The frame at [seconds] of the video [file], decoded by ffmpeg. */
    private fun videoFrame(file: File, seconds: Double): BufferedImage {
        val png = File.createTempFile("frame", ".png")
        // -ss seeks to the time before decoding one frame; -y overwrites the empty temp file that
        // createTempFile made.
        val process = ProcessBuilder("ffmpeg", "-v", "error", "-y", "-ss", seconds.toString(), "-i", file.absolutePath, "-frames:v", "1", png.absolutePath)
            .redirectErrorStream(true).start()
        val output = process.inputStream.bufferedReader().readText()
        // Exit code 0 is required, and ffmpeg's combined output is the failure message.
        assertEquals(output, 0, process.waitFor())
        return ImageIO.read(png).also { png.delete() }
    }

    private fun countIn(image: BufferedImage, colour: Int): Int {
        var n = 0
        // Counts every pixel, not a grid, so small areas of text still add up.
        for (y in 0 until image.height) for (x in 0 until image.width) {
            if (near(image.getRGB(x, y), colour)) n++
        }
        return n
    }

    @Test
    fun aTextAndAStickerAreSavedWithTheProjectReopenedAndExported() {
        val gallery = EditorStart.gallery()
        EditorStart.grantStorage()
        val home = AppStart.home()
        val editor = EditorStart.pick(home, EditorStart.photoFiles(2))

        // A text with a wipe-in animation, and a sticker dragged to the top left corner.
        val text = addText(editor, "Saved").itemStickerData
        click(editor, R.id.btnTextAnimation)
        val inTab = editor.supportFragmentManager.fragments.filterIsInstance<TextInAnimationFragment>().single()
        // Finds the wipe-left-in row by its type rather than by its index.
        tapItem(editor, R.id.rcViewAnimationText, inTab.listData.indexOfFirst { it.type == TypeAnimTextIn.WIPE_LEFT_IN })
        paused(editor)
        editor.onBackPressed()
        // Two back presses close the animation panel and then the text panel.
        editor.onBackPressed()
        run(300)
        val sticker = addEmoji(editor)
        editor.refreshDraw()
        val cx = sticker.itemStickerData.pointRotate.x
        val cy = sticker.itemStickerData.pointRotate.y
        // Drags the sticker's centre to (100, 100), the point checked after reopening and in the
        // export.
        gesture(editor.viewTouch, cx to cy, cx - 20 to cy - 10, 100f to 100f, 100f to 100f)
        // Keeps a reference to the sticker's data, whose values are compared with the reopened
        // project.
        val saved = sticker.itemStickerData
        editor.onBackPressed()
        run(300)

        // Back -> "no" to leaving unsaved -> archive the project: the editor closes.
        EditorStart.archive(editor)

        // Home lists it; opening it brings the text and the sticker back as they were.
        EditorStart.returnHome(home)
        EditorStart.openRecent(home)
        // Follows home into the editor it opened, with the project's two photos.
        val reopened = EditorStart.follow(home, 2)
        assertEquals(TypeProjectVideo.PROJECT, reopened.typeProject)
        val texts = reopened.customViewMain.controllerTextSticker.listItemSticker
        val stickers = reopened.customViewMain.controllerSticker.listItemSticker
        waitFor("the text and the sticker") {
            texts.size == 1 && stickers.size == 1 && texts[0].itemStickerData.isInit && stickers[0].itemStickerData.isInit
        }
        // It plays on opening, as the app does: pause.
        paused(reopened)
        val text2 = texts[0].itemStickerData
        assertEquals("Saved", text2.textString)
        assertEquals(TypeAnimTextIn.WIPE_LEFT_IN, text2.animTextModel.typeAnimTextIn)
        assertEquals(text.animTextModel.endIndexFrameIn, text2.animTextModel.endIndexFrameIn)
        assertEquals(text.startIndexFrame, text2.startIndexFrame)
        assertEquals(text.endIndexFrame, text2.endIndexFrame)
        assertEquals(text.pointTranslate, text2.pointTranslate)
        val sticker2 = stickers[0].itemStickerData
        assertEquals(saved.pathFolder, sticker2.pathFolder)
        assertEquals(saved.pointTranslate, sticker2.pointTranslate)
        assertEquals(saved.endIndexFrame, sticker2.endIndexFrame)
        assertEquals(1, reopened.managerText.managerCustomViewItemInTimeLine!!.countTotalItemInList)
        assertEquals(1, reopened.managerSticker.managerCustomViewItemInTimeLine!!.countTotalItemInList)
        // Both are drawn again: the sticker at its place, the words after their wipe.
        assertColour(emoji, exportFrame(reopened, 40).getPixel(100, 100))
        // More than 1000 white pixels at frame 40 means the wipe has finished and the words are
        // drawn.
        assertTrue(count(exportFrame(reopened, 40), Color.WHITE) > 1000)

        // Save -> 360p -> Save: the video has the sticker (scaled with the video) where it was put,
        // and the words wiped away at its first frame, all there after the wipe.
        // (the reopened editor asked for permissions: that request is not the export's result)
        while (shadowOf(reopened).nextStartedActivity != null) Unit
        reopened.btnSave.performClick()
        run(400)
        val popup = ShadowDialog.getLatestDialog() as PopupExportResolution
        popup.btn360p!!.performClick()
        popup.btnSavePopupExportResolution!!.performClick()
        waitFor("the export", 60_000) { shadowOf(reopened).peekNextStartedActivity() != null }
        val done = shadowOf(reopened).nextStartedActivity
        assertEquals(DirectSaveDoneActivity::class.java.name, done.component!!.className)
        val video = File(done.getStringExtra("KEY_PATH_VIDEO")!!)
        // The gallery holds exactly the exported file.
        assertEquals(listOf(video), gallery)
        val first = videoFrame(video, 0.0)
        val later = videoFrame(video, 1.5)
        assertEquals(360, later.width)
        // The 360 pixel export is half the 720 pixel project, so the point (100, 100) becomes (50,
        // 50).
        val scale = later.width / 720f
        // Forcing the alpha to 0xff changes only the hex in the failure message, since near
        // ignores alpha.
        assertColour(emoji, later.getRGB((100 * scale).toInt(), (100 * scale).toInt()) or (0xff shl 24))
        val wordsFirst = countIn(first, Color.WHITE)
        val wordsLater = countIn(later, Color.WHITE)
        // Words must cover more than 300 pixels at 1.5 s and under a fifth of that at frame 0:
        // 1200 later allows at most 239 first.
        assertTrue("first $wordsFirst later $wordsLater", wordsLater > 300 && wordsFirst < wordsLater / 5)
    }
}
