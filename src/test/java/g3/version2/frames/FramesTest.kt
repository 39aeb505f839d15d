/*
 * Robolectric tests, with native graphics, that take the editor through its frame panel, the frame
 * and exposure library screens, themes, covers and saved projects, and then check what was drawn.
 * A content server is started before each test and stopped after it. Each test opens the editor
 * through EditorStart and takes user steps through FrameSteps and TextSteps. It then reads single
 * pixels of the preview screen, an exported frame, a thumbnail or a saved cover file, and tests
 * them against loose colour thresholds. Saved-project tests keep a fixed order: archive, return
 * home, open the recent project, then follow it into the reopened editor.
 */
package g3.version2.frames

import android.app.Activity
import android.graphics.Bitmap
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.RecyclerView
import g3.videoeditor.activity.LibraryExposureActivity
import g3.videoeditor.activity.LibraryFrameActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import android.graphics.Color
import android.view.View
import android.widget.SeekBar
import g3.version2.text.TextSteps
import g3.videoeditor.EditorStart
import g3.videoeditor.AppStart
import g3.videoeditor.util.VideoUtil
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.widget.ImageView
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain
import lib.contentserver.ContentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import java.io.File
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Overlay frames: the editor's frame panel, its library (lists and parts from the content server),
 * the frame on the preview and in what the export draws. The content server's frames are white
 * 40x40 corners (parts 1, 3, 5, 7) over nothing.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FramesTest {
    /**
     * Started before each test so the library and theme pages the tests wait for can load from it,
     * and stopped after, so each test gets its own server.
     */
    @Before
    fun server() {
        ContentServer.start()
    }

    @After
    fun stop() {
        ContentServer.stop()
    }

    private fun run(ms: Long) = EditorStart.run(ms)

    private fun waitFor(what: String, timeoutMs: Long = 15_000, done: () -> Boolean) = FrameSteps.waitFor(what, timeoutMs, done)

    /**
     * Loose thresholds so small colour shifts still match: white needs all three channels above
     * 215, red needs red above 200 with green and blue under 60, so (230,20,30) is red and
     * (230,120,30) is neither.
     */
    private fun isWhite(pixel: Int) = Color.red(pixel) > 215 && Color.green(pixel) > 215 && Color.blue(pixel) > 215
    private fun isRed(pixel: Int) = Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60
    /**
     * (3,3) lies inside a 40x40 corner part of the frame, while the centre is left uncovered and
     * shows the photo beneath.
     */
    private fun corner(bitmap: Bitmap) = bitmap.getPixel(3, 3)
    private fun centre(bitmap: Bitmap) = bitmap.getPixel(bitmap.width / 2, bitmap.height / 2)

    @Test
    fun aFrameFromTheLibraryIsPreviewedAddedAdjustedAndExported() {
        // Two photos; going by the checks below, the first is red and the second green.
        val editor = EditorStart.open(2)
        FrameSteps.pick(editor, 0)
        // Previewed over the picture, not yet on the project.
        editor.refreshDraw()
        assertTrue(isWhite(corner(EditorStart.screen)))
        assertTrue(isRed(centre(EditorStart.screen)))
        assertTrue(editor.customViewMain.controllerFrames.listItemSticker.isEmpty())

        // The library's apply closes the panel, drops the preview bitmap and puts the frame on the
        // project as one sticker with one timeline item.
        editor.frameLibraryView.imgApplyFrame.performClick()
        run(800)
        assertEquals(View.GONE, editor.frameLibraryView.rootViewFrame.visibility)
        assertNull(editor.customViewMain.bitmapPreviewFrame)
        editor.refreshDraw()
        assertTrue(isWhite(corner(EditorStart.screen)))
        val frame = editor.customViewMain.controllerFrames.listItemSticker.single()
        assertEquals(1, editor.managerFrames.managerCustomViewItemInTimeLine!!.countTotalItemInList)
        val start = frame.itemStickerData.startIndexFrame
        val end = frame.itemStickerData.endIndexFrame
        assertEquals(0, start)
        // 90 frames for 3 s means 30 frames a second, so the span 0..90 starts at the playhead
        // (frame 0) and frame 150 lies past its end.
        assertEquals(90, end)
        // It lasts 3 s from the playhead: on the first photo (red), not on the second (green).
        assertTrue(isWhite(corner(TextSteps.exportFrame(editor, 150))).not())
        // start + 1 is inside the span: both the top-left and the bottom-right corner parts are
        // drawn white, and the centre stays red.
        val exported = TextSteps.exportFrame(editor, start + 1)
        assertTrue(isWhite(corner(exported)))
        assertTrue(isWhite(exported.getPixel(exported.width - 4, exported.height - 4)))
        assertTrue(isRed(centre(exported)))

        // Adjust: the frame at half strength lets the picture through.
        TextSteps.click(editor, R.id.btnFrameAdjust)
        val bar = TextSteps.shown(editor.window.decorView, R.id.seekBarAlphaFrame) as SeekBar
        TextSteps.slide(bar, 0.5f)
        val half = corner(TextSteps.exportFrame(editor, start + 1))
        // Half-strength white over red keeps red high and mixes green to about 0.5 × 255 ≈ 128,
        // which is why 80..180 is accepted.
        assertTrue(Integer.toHexString(half), Color.red(half) > 200 && Color.green(half) in 80..180)

        // Apply for all time: from the first frame of the video to its last.
        TextSteps.click(editor, R.id.btnApplyForAllTime)
        // Apply for all time stretches the span to 0..CustomViewMain.totalFrame, so the last frame
        // of the video also carries the frame.
        assertEquals(0, frame.itemStickerData.startIndexFrame)
        assertEquals(CustomViewMain.totalFrame, frame.itemStickerData.endIndexFrame)
        // The second photo is green: half white over it.
        val last = corner(TextSteps.exportFrame(editor, CustomViewMain.totalFrame - 1))
        // The same mix over green: green stays high and red comes out near 128.
        assertTrue(Integer.toHexString(last), Color.green(last) > 200 && Color.red(last) in 80..180)
    }

    /** The grid of the library activity [activity], laid out, and its item [position]. */
    private fun item(activity: Activity, list: Int, position: Int): View {
        waitFor("the library's page") { runCatching { TextSteps.shown(activity.window.decorView, list) }.isSuccess }
        val grid = TextSteps.shown(activity.window.decorView, list) as RecyclerView
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1000, 600)
        return grid.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun theFrameAndExposureLibraryScreensReturnTheirChoice() {
        val editor = EditorStart.open(1)
        val results = ArrayList<ActivityResult>()
        // Every result the library screens send back is recorded in order: results[0] comes from
        // frames and results[1] from exposure.
        val launcher = editor.activityResultRegistry.register("library", ActivityResultContracts.StartActivityForResult()) { results.add(it) }

        // Frames: the second frame of the first category, as the editor's frame panel would build its link.
        LibraryFrameActivity.startActivityLibraryFrame(editor, launcher)
        // The screen is only recorded as started; it is built from its intent here, and its result
        // is handed back to the editor with receiveResult.
        val frames = shadowOf(editor).nextStartedActivityForResult
        assertEquals(LibraryFrameActivity::class.java.name, frames.intent.component!!.className)
        val frameScreen = Robolectric.buildActivity(LibraryFrameActivity::class.java, frames.intent).setup().get()
        // Tapping the second item (position 1) finishes the screen with its choice.
        item(frameScreen, R.id.recyclerViewPageFrame, 1).findViewById<View>(R.id.rootViewItem).performClick()
        run(300)
        assertTrue(frameScreen.isFinishing)
        shadowOf(editor).receiveResult(frames.intent, shadowOf(frameScreen).resultCode, shadowOf(frameScreen).resultIntent)
        run(100)
        val frame = results.single().data!!
        assertEquals(Activity.RESULT_OK, results.single().resultCode)
        // The link is assembled from the extras as the panel would build it; position 1 gives
        // folder 2 of Basic with 4 parts, and positionOld keeps the tapped position.
        val link = frame.getStringExtra("startUrl") + frame.getStringExtra("rootFolder") + frame.getStringExtra("cate") +
            "/Frame/" + frame.getStringExtra("folder") + "/"
        assertEquals(ContentServer.url() + "/files/frame/Basic/Frame/2/", link)
        assertEquals(4, frame.getIntExtra("total", 0))
        assertEquals(1, LibraryFrameActivity.positionOld)

        // Exposure: the first image of the first category, downloaded, then its link returned.
        LibraryExposureActivity.startActivityLibraryExposure(editor, launcher)
        val exposure = shadowOf(editor).nextStartedActivityForResult
        assertEquals(LibraryExposureActivity::class.java.name, exposure.intent.component!!.className)
        val exposureScreen = Robolectric.buildActivity(LibraryExposureActivity::class.java, exposure.intent).setup().get()
        // This tap downloads the image before the screen finishes, so the test waits on
        // isFinishing instead of a fixed run.
        item(exposureScreen, R.id.recyclerViewPageExposure, 0).performClick()
        waitFor("the exposure image") { exposureScreen.isFinishing }
        shadowOf(editor).receiveResult(exposure.intent, shadowOf(exposureScreen).resultCode, shadowOf(exposureScreen).resultIntent)
        run(100)
        assertEquals(Activity.RESULT_OK, results[1].resultCode)
        // The result's data is the image's link on the content server.
        assertEquals(ContentServer.url() + "/files/overlay/Light/1.jpg", results[1].data!!.dataString)
    }

    @Test
    fun aProjectWhoseSavedFrameImageIsGoneStillOpens() {
        EditorStart.grantStorage()
        val home = AppStart.home()
        val editor = EditorStart.pick(home, EditorStart.photoFiles(2))
        FrameSteps.add(editor, 0)
        // Archiving writes the project to storage, so the sticker's saved bitmap path points at a
        // file.
        EditorStart.archive(editor)
        // The frame's image, as the project keeps it, is gone from storage.
        assertTrue(File(editor.customViewMain.controllerFrames.listItemSticker.single().itemStickerData.pathSaveBitmapFrame).delete())

        EditorStart.returnHome(home)
        EditorStart.openRecent(home)
        val reopened = EditorStart.follow(home, 2)
        // On reopening, a frame whose image file is gone is left out, and the project opens with
        // no frame.
        assertTrue(reopened.customViewMain.controllerFrames.listItemSticker.isEmpty())
        EditorStart.pauseAll()
    }

    private fun isGreen(pixel: Int) = Color.green(pixel) > 200 && Color.red(pixel) < 60 && Color.blue(pixel) < 60

    /**
     * One string per clip, made of its transform-in type and its transition type, so the theme's
     * effect on clips can be compared before saving and after reopening.
     */
    private fun state(editor: MainEditorActivity) = editor.customViewMain.managerPhotos!!.controllerPhotos!!.listItemPhoto.map {
        "${it.itemPhotoData.typeTransformIn} ${it.itemPhotoData.itemDataTransition?.typeTransition}"
    }

    @Test
    fun aProjectWithAFrameAThemeAndACoverIsSavedAndReopened() {
        EditorStart.grantStorage()
        val home = AppStart.home()
        val editor = EditorStart.pick(home, EditorStart.photoFiles(3))

        // Theme 2 of "Love" (white fades, moves from the right), applied.
        TextSteps.click(editor, R.id.btnThemes)
        waitFor("the theme page") { runCatching { TextSteps.holder(editor, R.id.rcViewDataThemes, 2) }.isSuccess }
        TextSteps.tapItem(editor, R.id.rcViewDataThemes, 2, 300)
        // Waits until the theme has finished applying and the one applied last is at position 2.
        waitFor("the theme") { !editor.managerThemes.isApplyThemeRunning && editor.managerThemes.positionInCateThemeLastApply == 2 }
        TextSteps.click(editor, R.id.imgApplyThemes)
        val themed = state(editor)
        assertEquals("MOVE_RIGHT_TO_LEFT BASIC(typeTransition=WHITE_FADE)", themed[0])

        FrameSteps.add(editor, 0)

        // Cover: the cover panel's strip scrolled to the middle of the second (green) photo, saved.
        val cover = editor.coverManage!!
        cover.imgCoverVideo.performClick()
        run(500)
        assertEquals(View.VISIBLE, cover.rootCover.visibility)
        // With this strip, one pixel of scroll is one frame: 135 is 90 + 45, the middle of the
        // second photo's 90 frames.
        cover.horizontalScrollViewCover.scrollTo(135, 0)
        run(300)
        assertEquals(135, CustomViewMain.indexFrame)
        // With the cover panel open, save keeps the cover instead of exporting: the panel closes
        // and applyCover is set.
        editor.btnSave.performClick()
        run(1000)
        assertEquals(View.GONE, cover.rootCover.visibility)
        assertTrue(editor.customViewMain.applyCover)
        assertTrue(isGreen(centre(editor.customViewMain.bitmapImageCoverVideo!!)))

        // Back closes the open panels, then "leave without saving?" -> No -> "archive the project?" -> Yes.
        EditorStart.archive(editor)
        // Kept to check that the reopened editor has the same project and to find its cover file.
        val key = editor.keyProjectCurrent

        // Home's recent projects show it with its cover.
        EditorStart.returnHome(home)
        val list = home.rcViewProjectHome!!
        // Laid out so that the first recent project has a view holder to read and to tap.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 300)
        val thumb = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ImageView>(R.id.galleryItemProjectgThumb)
        waitFor("the cover on home") { thumb.drawable != null }
        // The thumbnail drawable is drawn into a 40x40 bitmap so that its centre pixel can be
        // read.
        val shown = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)
        thumb.drawable.setBounds(0, 0, 40, 40)
        thumb.drawable.draw(Canvas(shown))
        assertTrue(Integer.toHexString(centre(shown)), isGreen(centre(shown)))
        // The cover is also written as a file under the project's key.
        assertTrue(isGreen(centre(BitmapFactory.decodeFile(VideoUtil.getPathFileCover(key)))))

        // Reopened: the theme, the frame and the cover are back.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        AppStart.idle()
        // follow waits for the editor to reopen with all 3 clips.
        val reopened = EditorStart.follow(home, 3)
        reopened.btnPlay.performClick()
        run(400)
        assertEquals(key, reopened.keyProjectCurrent)
        assertEquals(2, reopened.managerThemes.positionInCateThemeSave)
        assertEquals("Love 2", reopened.managerThemes.itemThemeDataSave!!.nameEn)
        assertEquals(themed, state(reopened))
        assertEquals(1, reopened.customViewMain.controllerFrames.listItemSticker.size)
        assertEquals(1, reopened.managerFrames.managerCustomViewItemInTimeLine!!.countTotalItemInList)
        // Frame 10 is on the first (red) photo and inside the frame's span, so the restored frame
        // shows white at the corner.
        val drawn = TextSteps.exportFrame(reopened, 10)
        assertTrue(isWhite(corner(drawn)))
        assertTrue(isRed(centre(drawn)))
        assertTrue(isGreen(centre(reopened.customViewMain.bitmapImageCoverVideo!!)))
    }
}
