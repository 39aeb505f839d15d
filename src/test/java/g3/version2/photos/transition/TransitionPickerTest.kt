package g3.version2.photos.transition

import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.TransitionSteps.brightness
import g3.version2.photos.transition.TransitionSteps.difference
import g3.version2.photos.transition.TransitionSteps.frame
import g3.version2.photos.transition.TransitionSteps.holder
import g3.version2.photos.transition.TransitionSteps.pause
import g3.version2.photos.transition.TransitionSteps.waitFor
import g3.version2.photos.transition.adapter.EditorTransitionAdapter
import g3.version2.photos.transition.enum_.TypeTransitionBasic
import g3.version2.photos.transition.enum_.TypeTransitionNONE
import g3.version2.photos.transition.enum_.TypeTransitionSever
import g3.videoeditor.AppStart
import g3.videoeditor.EditorStart
import g3.videoeditor.R
import g3.videoeditor.activity.DirectSaveDoneActivity
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.myenum.TypeProjectVideo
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
import java.io.File
import javax.imageio.ImageIO

/**
 * The transition picker as the editor opens it: the icon between two clips on the timeline, the
 * list loaded from the content server, a tap on an item, "apply for all", "none", a transition
 * downloaded from the server, the preview, the project saved and opened again from home, and
 * its export.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TransitionPickerTest {
    @Before
    fun start() {
        ContentServer.start()
    }

    @After
    fun stop() {
        ContentServer.stop()
    }

    private val blackFade = TypeTransition.BASIC(TypeTransitionBasic.BLACK_FADE)
    private val none = TypeTransition.NONE(TypeTransitionNONE.NONE)

    /** Taps the transition icon after [clip] and waits for the picker's list. */
    private fun openPicker(editor: MainEditorActivity, clip: ItemPhoto): EditorTransition {
        clip.btnTransition!!.performClick()
        val picker = editor.managerEditor.editorTransition!!
        waitFor("the transition list") { (picker.transitionDataAdapter?.itemCount ?: 0) > 1 }
        assertTrue(picker.isShow())
        return picker
    }

    /** Taps the first row of the picker's list that [matches]. */
    private fun tap(picker: EditorTransition, matches: (ItemDataTransition) -> Boolean) {
        val position = picker.transitionDataAdapter!!.listData.indexOfFirst(matches)
        assertTrue(position >= 0)
        (holder(picker.recyclerViewListTransition!!, position) as EditorTransitionAdapter.ViewHolder).rootView.performClick()
    }

    private fun close(editor: MainEditorActivity) {
        editor.onBackPressed()
        AppStart.idle(400)
    }

    private fun transition(clip: ItemPhoto) = clip.itemPhotoData.itemDataTransition!!

    private fun iconApplied(clip: ItemPhoto) =
        shadowOf(clip.btnTransition!!.drawable).createdFromResId == R.drawable.ic_transition_apply

    /** The preview at [frame] (the playhead moved there and the surface redrawn). */
    private fun preview(editor: MainEditorActivity, frame: Int): Bitmap {
        CustomViewMain.indexFrame = frame
        editor.refreshDraw()
        EditorStart.run(100)
        return EditorStart.screen.copy(Bitmap.Config.ARGB_8888, false)
    }

    @Test
    fun picksTransitionsForOneClipOrAllAndTheProjectKeepsThem() {
        EditorStart.grantStorage()
        val home = AppStart.home()
        val editor = EditorStart.pick(home, TransitionSteps.photos(3))
        val clips = editor.customViewMain.managerPhotos!!.controllerPhotos!!.listItemPhoto
        val first = frame(editor, 60)
        val second = frame(editor, 120)

        val picker = openPicker(editor, clips[0])
        // the categories and, in the list, "none" first then every family from the server's list
        assertEquals(
            listOf("Trending", "Light", "Basic", "Camera", "Effect", "Film", "Glitch", "Mask", "Slice", "Slide"),
            picker.titleTransitionAdapter!!.listTitle
        )
        val items = picker.transitionDataAdapter!!.listData
        assertEquals(null, items[0].typeTransition)
        assertEquals(
            setOf("SEVER", "BASIC", "CAMERA", "EFFECT", "FILM", "GLITCH", "MASK", "SLICE", "SLIDE"),
            items.drop(1).map { it.typeTransition!!.javaClass.simpleName }.toSet()
        )
        // a row shows its title and its preview gif from the content server
        val row = holder(picker.recyclerViewListTransition!!, items.indexOfFirst { it.typeTransition == blackFade })
            as EditorTransitionAdapter.ViewHolder
        assertEquals("Black fade", row.txtTitle.text.toString())
        waitFor("the preview gif") { row.imageView.drawable is com.bumptech.glide.load.resource.gif.GifDrawable }

        // Black fade on the first clip only: the span around its end goes through black.
        tap(picker) { it.typeTransition == blackFade }
        pause(editor)
        assertEquals(blackFade, transition(clips[0]).typeTransition)
        assertEquals(TypeUserApplyTransitionFrom.SET_FROM_USER_APPLY, transition(clips[0]).typeUserApplyTransitionFrom)
        assertEquals(1000, transition(clips[0]).timeTransitionCurrent)
        assertEquals(none, transition(clips[1]).typeTransition)
        assertTrue(iconApplied(clips[0]) && !iconApplied(clips[1]))
        val early = preview(editor, 78)
        val middle = preview(editor, 89)
        val late = preview(editor, 92)
        assertTrue(brightness(middle) < 5)
        assertTrue(brightness(early) in 5f..brightness(first) - 20)
        assertTrue(brightness(late) in 5f..brightness(second) + 1)
        assertTrue(difference(early, first) > 0.5f && difference(late, second) > 0.1f && difference(early, late) > 0.5f)

        // For all: every clip but the last takes it, each with its own copy.
        picker.btnApplyForAll!!.performClick()
        waitFor("apply for all") { transition(clips[1]).typeTransition == blackFade && editor.popupLoading?.isShowing != true }
        assertEquals(none, transition(clips[2]).typeTransition)
        assertTrue(transition(clips[0]) !== transition(clips[1]))
        assertTrue(iconApplied(clips[1]) && !iconApplied(clips[2]))
        close(editor)
        assertTrue(!picker.isShow() && !CustomViewMain.isPreview)
        // (a transition's frames are drawn once a frame outside it has been: the pair of clips is
        // kept while the playhead stays in the span)
        frame(editor, 130)
        assertTrue(brightness(frame(editor, 179)) < 5)
        assertEquals(0f, difference(frame(editor, 60), first))

        // "None" on the second clip takes its transition away again.
        val again = openPicker(editor, clips[1])
        (holder(again.recyclerViewListTransition!!, 0) as EditorTransitionAdapter.ViewHolder).rootView.performClick()
        AppStart.idle()
        assertEquals(none, transition(clips[1]).typeTransition)
        assertTrue(!iconApplied(clips[1]))
        frame(editor, 130)
        assertEquals(0f, difference(frame(editor, 179), second))

        // "Light 1" comes as a zip of png frames: downloaded from the content server, unpacked,
        // and drawn over the cut after the second clip.
        val light = { item: ItemDataTransition -> item.typeTransition == TypeTransition.SEVER(TypeTransitionSever.SEVER) && item.nameEn == "Light" && item.indexItem == 1 }
        assertTrue(!File(EditorTransition.mPathFolderExtract, "Light/1").exists())
        tap(again, light)
        waitFor("the download") { transition(clips[1]).pathFolderOfTransition.isNotEmpty() && editor.popupLoading?.isShowing != true }
        EditorStart.run(300)
        pause(editor)
        val folder = File(transition(clips[1]).pathFolderOfTransition)
        assertEquals(File(EditorTransition.mPathFolderExtract, "Light/1/1"), folder)
        assertTrue(listOf("0.png", "1.png", "2.png").all { File(folder, it).length() > 0 })
        assertTrue(File(EditorTransition.mPathFolderDownload, "Light/1.zip").exists())
        close(editor)
        frame(editor, 130)
        val lightFrames = intArrayOf(166, 176, 190).map { frame(editor, it) }
        // the overlay frames (whitish, partly see-through) lie over the clips: lighter than either
        val thirdClip = frame(editor, 210)
        assertTrue(brightness(lightFrames[0]) > brightness(second) + 20)
        assertTrue(brightness(lightFrames[2]) > brightness(thirdClip) + 20)
        assertTrue(difference(lightFrames[0], lightFrames[1]) > 0.2f && difference(lightFrames[1], lightFrames[2]) > 0.2f)
        frame(editor, 130)
        val fade = frame(editor, 89)

        // Back -> "leave without saving?" -> No -> "archive the project?" -> Yes; home opens it again.
        EditorStart.archive(editor)
        EditorStart.returnHome(home)
        EditorStart.openRecent(home)
        val reopened = EditorStart.ready(AppStart.follow(home, MainEditorActivity::class.java), 3)
        pause(reopened)
        assertEquals(TypeProjectVideo.PROJECT, reopened.typeProject)
        val restored = reopened.customViewMain.managerPhotos!!.controllerPhotos!!.listItemPhoto
        assertEquals(blackFade, transition(restored[0]).typeTransition)
        assertEquals(1000, transition(restored[0]).timeTransitionCurrent)
        assertEquals(TypeTransition.SEVER(TypeTransitionSever.SEVER), transition(restored[1]).typeTransition)
        assertEquals(folder.path, transition(restored[1]).pathFolderOfTransition)
        assertEquals(none, transition(restored[2]).typeTransition)
        assertTrue(iconApplied(restored[0]) && iconApplied(restored[1]) && !iconApplied(restored[2]))
        // and both draw as before
        waitFor("the transitions of the project") {
            frame(reopened, 130)
            val isLight = difference(frame(reopened, 176), lightFrames[1]) < 0.02f
            frame(reopened, 130)
            isLight && difference(frame(reopened, 89), fade) < 0.02f
        }

        // The export (360p: 480x360) draws both: the fade through black at the first cut, the
        // light over the second.
        val gallery = EditorStart.gallery()
        reopened.btnSave.performClick()
        EditorStart.run(400)
        val quality = ShadowDialog.getLatestDialog()
        quality.findViewById<View>(R.id.btn360p).performClick()
        quality.findViewById<View>(R.id.btnSavePopupExportResolution).performClick()
        var done: Intent? = null
        waitFor("the export", 120_000) {
            done = shadowOf(reopened).peekNextStartedActivity()?.takeIf { it.component?.className == DirectSaveDoneActivity::class.java.name }
            done != null
        }
        val name = File(done!!.getStringExtra("KEY_PATH_VIDEO")!!).name
        val video = gallery.single { it.name == name }.absolutePath
        val plain = light(video, 2.0)
        assertTrue(light(video, 89 / 30.0) < 10)
        assertTrue(light(video, 78 / 30.0) < plain - 20)
        assertTrue(light(video, 167 / 30.0) > light(video, 150 / 30.0) + 40)
    }

    /** A new duration, set on the clip the picker is opened for, keeps that clip's own transition. */
    @Test
    fun aNewDurationKeepsTheClipsOwnTransition() {
        val editor = EditorStart.open(3, TransitionSteps.photos(3))
        val clips = editor.customViewMain.managerPhotos!!.controllerPhotos!!.listItemPhoto
        val mix = TypeTransition.BASIC(TypeTransitionBasic.MIX)
        tap(openPicker(editor, clips[1])) { it.typeTransition == blackFade }
        pause(editor)
        close(editor)
        tap(openPicker(editor, clips[0])) { it.typeTransition == mix }
        pause(editor)
        close(editor)

        val picker = openPicker(editor, clips[1])
        picker.seekBar!!.progress = 1500
        picker.onStopTrackingTouch(picker.seekBar)
        pause(editor)
        assertEquals(blackFade, transition(clips[1]).typeTransition)
        assertEquals(1500, transition(clips[1]).timeTransitionCurrent)
        assertEquals(mix, transition(clips[0]).typeTransition)
    }

    /** Mean brightness (0..255) of the frame at [seconds] of the video [path], decoded by ffmpeg. */
    private fun light(path: String, seconds: Double): Float {
        val png = File.createTempFile("frame", ".png")
        val process = ProcessBuilder("ffmpeg", "-v", "error", "-y", "-ss", seconds.toString(), "-i", path, "-frames:v", "1", png.absolutePath)
            .redirectErrorStream(true).start()
        val output = process.inputStream.bufferedReader().readText()
        assertEquals(output, 0, process.waitFor())
        val image = ImageIO.read(png)
        png.delete()
        var sum = 0f
        var n = 0
        for (y in 0 until image.height step 20) for (x in 0 until image.width step 20) {
            val p = image.getRGB(x, y)
            sum += ((p shr 16 and 255) + (p shr 8 and 255) + (p and 255)) / 3f
            n++
        }
        return sum / n
    }
}
