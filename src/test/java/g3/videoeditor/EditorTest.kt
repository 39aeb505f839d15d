/*
 * Drives the video editor end to end under Robolectric with native graphics. Each test opens the
 * editor through EditorStart, works its buttons, popups and timeline, and then checks the clip
 * list, the frame counts in CustomViewMain's shared fields, the time labels and the preview's
 * pixel colours. After each action the tests call run, until or AppStart.idle so the app's queued
 * work goes ahead before anything is asserted. Export tests read the written MP4 back with the
 * external ffprobe tool and check that no temporary export files are left. The storage tests save
 * projects through ManagerData and read them back with a fresh ManagerData.
 */
package g3.videoeditor

import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.TextView
import g3.videoeditor.popup.PopupLoading
import g3.version2.CustomTimelineVideo
import g3.version2.photos.changeposition.ItemDragCallback
import android.app.Activity
import android.content.Intent
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.activity.MainPickImageActivity
import org.robolectric.Shadows.shadowOf
import g3.version2.WidthHeight
import g3.videoeditor.myenum.TypeProjectVideo
import g3.videoeditor.util.VideoUtil
import java.io.File
import g3.videoeditor.customView.CustomViewMain
import g3.version2.editor.ManagerEditor
import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.ItemDataTransition
import g3.version2.photos.transition.TypeTransition
import g3.version2.photos.transition.enum_.TypeTransitionBasic
import g3.version2.photos.transition.enum_.TypeTransitionCamera
import g3.version2.photos.transition.enum_.TypeTransitionEffect
import g3.version2.photos.transition.enum_.TypeTransitionFilm
import g3.version2.photos.transition.enum_.TypeTransitionGlitch
import g3.version2.photos.transition.enum_.TypeTransitionMask
import g3.version2.photos.transition.enum_.TypeTransitionNONE
import g3.version2.photos.transition.enum_.TypeTransitionSever
import g3.version2.photos.transition.enum_.TypeTransitionSlice
import g3.version2.photos.transition.enum_.TypeTransitionSlide
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemPhotoData
import g3.version2.saveproject.objectData.VideoData
import g3.version2.WidthHeightF
import g3.videov2.direct.activity.DirectUiHomeActivity
import android.os.Environment
import org.robolectric.Robolectric
import com.orhanobut.hawk.Hawk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditorTest {

    @Before
    @After
    fun pausePreviews() = EditorStart.pauseAll()

    /**
     * Each channel may differ from the target by at most 39, so small shifts in the drawn preview
     * do not fail the check. For example, a pixel of (230, 10, 5) still counts as red (255, 0, 0).
     */
    private fun isColour(pixel: Int, r: Int, g: Int, b: Int) =
        Math.abs(Color.red(pixel) - r) < 40 && Math.abs(Color.green(pixel) - g) < 40 && Math.abs(Color.blue(pixel) - b) < 40

    /**
     * Shorthand for EditorStart.run, which lets the editor work for the given milliseconds before
     * the next check.
     */
    private fun run(ms: Long) = EditorStart.run(ms)

    /** Taps [clip] on the timeline: its Editor bar opens (built on a worker thread the first time). */
    private fun tap(clip: ItemPhoto) {
        // viewClick is forced non-null, so a clip with no built view throws here.
        clip.viewClick!!.performClick()
        // Polls the shared ManagerEditor.isShow flag instead of waiting a fixed time, and run(200)
        // follows so the bar is up before its buttons are clicked.
        EditorStart.until("the Editor bar") { ManagerEditor.isShow }
        run(200)
    }

    @Test
    fun opensWithThreePhotosAndLeavesWithoutSaving() {
        // Three photos at 3000 ms each.
        val editor = EditorStart.open(3)
        val clips = editor.customViewMain.managerPhotos!!.controllerPhotos!!.listItemPhoto
        assertEquals(3, clips.size)
        // 3 s a photo at 30 frames a second.
        assertEquals(270, CustomViewMain.totalFrame)
        // 9000 ms is three 3000 ms clips; 270 frames × 1000 / 30 gives the same value.
        assertEquals(9000, CustomViewMain.totalDuration)
        // At frame 0 the centre of the preview shows the first photo, red.
        assertTrue(isColour(EditorStart.centre(), 255, 0, 0))

        // Back -> "leave without saving?" -> No -> "archive the project?" -> No: the editor
        // closes and keeps nothing.
        editor.btnBack.performClick()
        run(300)
        // The first popup must be showing before its No is clicked; that click is what opens the
        // archive popup.
        assertTrue(editor.popupBackMainEditor.isShowing)
        editor.popupBackMainEditor.findViewById<View>(R.id.btnNoPopupBackMainEditor).performClick()
        run(300)
        // mPopupArchiveProject exists only once the back popup's No has been handled, so the !!
        // fails if that step did not open it.
        editor.mPopupArchiveProject!!.archiveBtnNo.performClick()
        run(300)
        assertTrue(editor.isFinishing)
        // A new ManagerData reads the stored list of project keys, which must be empty after both
        // answers were No.
        assertEquals(emptyList<String>(), ManagerData(editor).managerListKeyProject!!.listKeyProject.toList())
    }

    @Test
    fun theFirstLoadingPopupShowsItsMessage() {
        val editor = EditorStart.open(1)
        // The popup is built directly with an empty callback instead of through one of the
        // editor's flows.
        val popup = PopupLoading(editor) {}
        // The test checks only that the message given here is visible, unchanged, in
        // messageOfLoading.
        popup.show(false, "Export Template...")
        val message = popup.findViewById<TextView>(R.id.messageOfLoading)
        assertEquals(View.VISIBLE, message.visibility)
        assertEquals("Export Template...", message.text.toString())
        popup.dismiss()
    }

    @Test
    fun playsPausesAndSeeks() {
        val editor = EditorStart.open(3)
        // The same button both plays and pauses.
        editor.btnPlay.performClick()
        run(1000)
        assertFalse(editor.isPause())
        val playing = CustomViewMain.indexFrame
        // Any frame above 0 shows the playhead moved; the exact frame depends on timing.
        assertTrue("frame $playing", playing > 0)

        editor.btnPlay.performClick()
        run(400)
        assertTrue(editor.isPause())
        val paused = CustomViewMain.indexFrame
        // Two reads 400 ms apart must match, because a paused editor does not move indexFrame.
        run(400)
        assertEquals(paused, CustomViewMain.indexFrame)

        // Drag the timeline to its middle: the second photo shows.
        EditorStart.seek(135)
        // seek can land a few frames off, so a range around 135 is accepted. The second clip spans
        // frames 90 to 179.
        assertTrue("frame ${CustomViewMain.indexFrame}", CustomViewMain.indexFrame in 132..138)
        assertTrue(isColour(EditorStart.centre(), 0, 255, 0))
        // The time labels: the playhead's time and the total of the three 3 s clips.
        assertEquals("00:04", editor.customTimelineVideo!!.txtDurationPlayCurrent!!.text.toString())
        assertEquals("00:09", editor.customTimelineVideo!!.txtTotalDurationPlay!!.text.toString())
    }

    @Test
    fun reordersDeletesAndSetsDuration() {
        val editor = EditorStart.open(3)
        val photos = editor.customViewMain.managerPhotos!!.controllerPhotos!!
        // The clips are held by reference so they can be followed through the reorder and the
        // delete. The names match the colours the preview checks expect at each clip.
        val red = photos.listItemPhoto[0]
        val green = photos.listItemPhoto[1]
        val blue = photos.listItemPhoto[2]

        // Duration: tap the second clip, Editor bar -> Duration -> 5 s.
        tap(green)
        // Opens the duration panel of the clip tapped above.
        editor.managerEditor.btnEditorDuration.performClick()
        run(500)
        editor.managerEditor.editorDuration!!.btn5s!!.performClick()
        run(300)
        // duration is in milliseconds.
        assertEquals(5000, green.duration)
        // 330 frames is 90 + 150 + 90, since the 5 s clip now takes 150 frames at 30 fps.
        assertEquals(330, CustomViewMain.totalFrame)
        assertEquals("00:11", editor.customTimelineVideo!!.txtTotalDurationPlay!!.text.toString())
        // Start frames add up: green starts after red's 90 frames, and blue after 90 + 150 = 240.
        assertEquals(90, green.itemPhotoData.startIndexFrame)
        assertEquals(240, blue.itemPhotoData.startIndexFrame)
        // Two back presses step out of the panels opened above before the long press below.
        editor.onBackPressed()
        editor.onBackPressed()
        run(300)

        // Reorder: a long press on a clip opens the list; drag the first row to the end, apply.
        red.viewClick!!.performLongClick()
        run(300)
        assertEquals(View.VISIBLE, editor.llViewChangePositionImage.visibility)
        val list = editor.imageChangePosition!!.rcViewChangeItemPhoto
        // The RecyclerView is measured and laid out by hand at 1000 by 200 px. Without a layout,
        // findViewHolderForAdapterPosition has no holders to return and the !! below throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 200)
        val drag = ItemDragCallback()
        // Each step moves the row down one place, 0 to 1 and then 1 to 2, so the first row ends at
        // position 2 as a finger drag would leave it.
        for (to in 1..2) {
            drag.onMove(list, list.findViewHolderForAdapterPosition(to - 1)!!, list.findViewHolderForAdapterPosition(to)!!)
        }
        // clearView ends the drag on the row now at position 2.
        drag.clearView(list, list.findViewHolderForAdapterPosition(2)!!)
        editor.imageChangePosition!!.imgApplyChangePosition.performClick()
        run(500)
        // Applying writes the new order back into listItemPhoto, so red moves from first to last.
        assertEquals(listOf(green, blue, red), photos.listItemPhoto.toList())
        // New starts: green at 0, blue after green's 150 frames, and red after 150 + 90 = 240.
        assertEquals(listOf(0, 150, 240), photos.listItemPhoto.map { it.itemPhotoData.startIndexFrame })
        // The playhead is set straight to frame 0 and the preview redrawn, so the centre pixel
        // shows the new first clip, green.
        CustomViewMain.indexFrame = 0
        editor.refreshDraw()
        assertTrue(isColour(EditorStart.centre(), 0, 255, 0))

        // Delete: tap the blue clip, Editor bar -> Delete -> confirm.
        tap(blue)
        editor.managerEditor.btnEditorDelete.performClick()
        run(300)
        // btnApplyForAll is the confirming button of the delete popup.
        editor.managerEditor.popupEditorDelete!!.btnApplyForAll!!.performClick()
        run(800)
        assertEquals(listOf(green, red), photos.listItemPhoto.toList())
        // 240 frames is green's 150 plus red's 90, and red now starts right after green, at 150.
        assertEquals(240, CustomViewMain.totalFrame)
        assertEquals(150, red.itemPhotoData.startIndexFrame)
    }

    @Test
    fun addsPhotosAndSplits() {
        // Two photos of 3 s each, 180 frames.
        val editor = EditorStart.open(2)
        val photos = editor.customViewMain.managerPhotos!!.controllerPhotos!!

        // "+" at the end of the timeline -> the photo picker -> two more photos, put before the
        // clip under the playhead (frame 0).
        editor.customTimelineVideo!!.btnAddPhoto!!.performClick()
        run(300)
        // The picker is started for a result, and the shadow records the intent instead of
        // launching it.
        val pick = shadowOf(editor).nextStartedActivityForResult
        assertEquals(MainPickImageActivity::class.java.name, pick.intent.component!!.className)
        assertEquals(110, pick.requestCode)
        // The last two of four photo files are handed back as the picker's result in the
        // KEY_GET_IMAGE extra.
        val more = EditorStart.photoFiles(4).let { arrayListOf(it[2], it[3]) }
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putStringArrayListExtra("KEY_GET_IMAGE", more))
        // EditorStart.ready is given the clip count expected after the insert, four.
        EditorStart.ready(editor, 4)
        // The picked photos come first, in picked order, because the playhead was on frame 0 of
        // the first clip.
        assertEquals(more, photos.listItemPhoto.take(2).map { it.itemPhotoData.pathBitmap })
        // Four 3 s clips: 4 × 90 = 360 frames.
        assertEquals(360, CustomViewMain.totalFrame)

        // Split the first clip at frame 30: a 1 s clip, then a 2 s one from the same photo.
        val blue = photos.listItemPhoto[0]
        tap(blue)
        EditorStart.seek(30)
        // The frame actually reached is read back, since seek can land near 30 rather than on it.
        val cutAt = CustomViewMain.indexFrame
        editor.managerEditor.btnEditorSplit.performClick()
        // A split turns four clips into five.
        EditorStart.ready(editor, 5)
        val (first, second) = photos.listItemPhoto.take(2)
        // The original clip object stays first; the second is a new clip of the same photo,
        // starting at the cut frame.
        assertEquals(blue, first)
        assertEquals(blue.itemPhotoData.pathBitmap, second.itemPhotoData.pathBitmap)
        assertEquals(cutAt, second.itemPhotoData.startIndexFrame)
        // The two parts share the original 3000 ms, so the timeline total stays 360 frames.
        assertEquals(3000, first.duration + second.duration)
        assertEquals(360, CustomViewMain.totalFrame)
    }

    @Test
    fun photosAddedWithThePlayheadAfterTheLastClipGoAtTheEnd() {
        val editor = EditorStart.open(2)
        val photos = editor.customViewMain.managerPhotos!!.controllerPhotos!!
        // A copy of the clips before the add, compared with the first two clips afterwards.
        val before = photos.listItemPhoto.toList()
        // The playhead at the end of the video: no clip under it.
        EditorStart.seek(CustomViewMain.totalFrame)
        // Seeking to totalFrame puts the playhead past the last clip's frames, where no clip is
        // current.
        assertEquals(null, photos.getItemClipCurrent())
        editor.customTimelineVideo!!.btnAddPhoto!!.performClick()
        run(300)
        val pick = shadowOf(editor).nextStartedActivityForResult
        val more = EditorStart.photoFiles(4).let { arrayListOf(it[2], it[3]) }
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putStringArrayListExtra("KEY_GET_IMAGE", more))
        EditorStart.ready(editor, 4)
        // The old clips keep their places, and the picked photos follow them in order.
        assertEquals(before, photos.listItemPhoto.take(2))
        assertEquals(more, photos.listItemPhoto.drop(2).map { it.itemPhotoData.pathBitmap })
    }

    @Test
    fun aTapOnAClipsEndHandleKeepsItsDuration() {
        val editor = EditorStart.open(3)
        val manager = editor.customViewMain.managerPhotos!!
        val clips = manager.controllerPhotos!!.listItemPhoto
        tap(clips[0])
        // A finger put down on the handle and lifted without moving.
        val handle = manager.btnRightMaskClip!!
        // A down and an up at the same point (5, 5) with no move between them.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val time = SystemClock.uptimeMillis()
            // Both events take the current uptime, and the meta state is 0.
            val event = MotionEvent.obtain(time, time, action, 5f, 5f, 0)
            handle.dispatchTouchEvent(event)
            // Each obtained event is recycled once it has been dispatched.
            event.recycle()
        }
        run(500)
        // All three clips keep 3000 ms and the total stays 270 frames, because a tap alone must
        // not resize a clip.
        assertEquals(listOf(3000, 3000, 3000), clips.map { it.duration })
        assertEquals(270, CustomViewMain.totalFrame)
    }

    @Test
    fun savesTheProjectAndReopensIt() {
        // Storage access is granted before the home screen starts.
        EditorStart.grantStorage()
        val home = AppStart.home()
        // The editor is reached from this home activity, which is used again below to list and
        // reopen the project.
        val editor = EditorStart.pick(home, EditorStart.photoFiles(3))
        val photos = editor.customViewMain.managerPhotos!!.controllerPhotos!!
        // The photo paths are kept for comparison with the reopened project.
        val paths = photos.listItemPhoto.map { it.itemPhotoData.pathBitmap }
        tap(photos.listItemPhoto[1])
        editor.managerEditor.btnEditorDuration.performClick()
        run(500)
        editor.managerEditor.editorDuration!!.btn5s!!.performClick()
        run(300)
        // Only the second clip changed, to 5000 ms.
        assertEquals(listOf(3000, 5000, 3000), photos.listItemPhoto.map { it.duration })
        editor.onBackPressed()
        editor.onBackPressed()
        run(300)

        // Back -> "leave without saving?" -> No -> "archive the project?" -> Yes.
        editor.btnBack.performClick()
        run(300)
        val back = editor.popupBackMainEditor
        assertTrue(back.isShowing)
        back.findViewById<View>(R.id.btnNoPopupBackMainEditor).performClick()
        run(300)
        val archive = editor.mPopupArchiveProject!!
        assertTrue(archive.isShowing)
        archive.archiveBtnYes.performClick()
        // The save takes time, so the test runs one second and then idles up to 8 s before
        // checking.
        run(1000)
        AppStart.idle(8_000)
        assertTrue(editor.isFinishing)
        // The key is read after the editor has finished, for locating the saved cover and matching
        // the reopened project.
        val key = editor.keyProjectCurrent
        // A cover file under the project key shows that the save reached disk.
        assertTrue(File(VideoUtil.getPathFileCover(key)).exists())

        // Home lists it under recent projects; a tap opens it in the editor.
        EditorStart.returnHome(home)
        // Exactly one recent project is listed.
        assertEquals(1, home.rcViewProjectHome!!.adapter!!.itemCount)
        EditorStart.openRecent(home)
        // follow is given the three clips the reopened editor must hold.
        val reopened = EditorStart.follow(home, 3)
        assertEquals(key, reopened.keyProjectCurrent)
        // A project reopened from the recent list has type PROJECT.
        assertEquals(TypeProjectVideo.PROJECT, reopened.typeProject)
        val clips = reopened.customViewMain.managerPhotos!!.controllerPhotos!!.listItemPhoto
        assertEquals(paths, clips.map { it.itemPhotoData.pathBitmap })
        assertEquals(listOf(3000, 5000, 3000), clips.map { it.duration })
        // 330 frames = 90 + 150 + 90, the same as before the save.
        assertEquals(330, CustomViewMain.totalFrame)
    }

    /** ffprobe's count of video frames, width and height of [file]. */
    private fun probe(file: File): List<Int> {
        // Runs the external ffprobe with only errors printed. It decodes and counts the frames of
        // the first video stream and prints one CSV line without a section name.
        val process = ProcessBuilder(
            "ffprobe", "-v", "error", "-count_frames", "-select_streams", "v:0",
            "-show_entries", "stream=nb_read_frames,width,height", "-of", "csv=p=0", file.absolutePath
        ).redirectErrorStream(true).start()
        // The output is read to the end before waitFor. Error text shares this stream, so a
        // failing ffprobe makes the parse below throw.
        val out = process.inputStream.bufferedReader().readText().trim()
        process.waitFor()
        // The CSV line comes as width, height and frame count, and it is returned reordered. For
        // example, "360,270,270" gives [270, 360, 270].
        val (width, height, frames) = out.split(",").map { it.trim().toInt() }
        return listOf(frames, width, height)
    }

    /** The export's temporary files: the rendered parts' folders and the joined video. */
    private fun temporary() = File(AppConfig.pathFolderHide).list()!!
        .filter { it.startsWith("MakeVideo_") || it.startsWith(AppConfig.nameFileVideoTmp) }

    @Test
    fun exportsAt360pAnMp4ThatMatchesTheTimeline() {
        // The list from gallery() is compared after the export, when it must hold exactly the new
        // video.
        val gallery = EditorStart.gallery()
        val editor = EditorStart.open(3)
        // export gives the save-done screen's intent, or null if that screen was not reached.
        val done = EditorStart.export(editor) ?: throw AssertionError("the export did not end on the save-done screen")
        // The saved video's path comes from the KEY_PATH_VIDEO extra.
        val video = File(done.getStringExtra("KEY_PATH_VIDEO")!!)
        assertEquals(listOf(video), gallery)
        assertEquals(AppConfig.fullPathFolderGalleryApp, video.parent)
        // 9 s at 30 fps; the longer side is the resolution: 360x270 for 4:3 photos.
        assertEquals(listOf(270, 360, 270), probe(video))
        // The preview is back at its own size, the temporary parts are gone.
        assertEquals(WidthHeight(720, 540), Video.widthHeightVideo)
        // The preview size 720×540 is 4:3 at 720. temporary() lists names starting with MakeVideo_
        // or the temporary video name in the hidden folder, and list()!! throws if that folder is
        // absent.
        assertEquals(emptyList<String>(), temporary())
    }

    @Test
    fun cancelsAnExport() {
        val gallery = EditorStart.gallery()
        val editor = EditorStart.open(3)
        // Cancel as soon as the render screen shows (a 360p export may take well under a second):
        // its back, then "yes".
        assertEquals(null, EditorStart.export(editor, { editor.mDialogRender?.isShowing == true }))
        // The render dialog stays the same object through the cancel, so it is kept to click its
        // buttons and to check that it closes.
        val render = editor.mDialogRender!!
        render.findViewById<View>(R.id.renderLayoutBack).performClick()
        // Idling between the two clicks lets the confirmation show before its OK is clicked.
        AppStart.idle()
        render.findViewById<View>(R.id.renderDialogSureBtnOk).performClick()
        // Waits for all three at once: the dialog closed, the temporary files gone and the preview
        // size back at 720×540.
        EditorStart.until("the export to stop") { !render.isShowing && temporary().isEmpty() && Video.widthHeightVideo == WidthHeight(720, 540) }
        run(1000)
        // Nothing saved, nothing left, the editor back as it was and ready for the next export.
        assertEquals(null, EditorStart.saveDone(editor))
        // The gallery list gained nothing.
        assertEquals(emptyList<File>(), gallery)
        assertEquals(emptyList<String>(), temporary())
        // The cancel flag on CustomViewMain must be false again once the export has stopped.
        assertFalse(editor.customViewMain.isCancelSaveVideo)
        assertFalse(editor.isFinishing)
    }

    @Test
    fun exportsATemplate() {
        val gallery = EditorStart.gallery()
        // One photo file, passed to open as well, so its path can be compared with the template's
        // data.
        val photo = EditorStart.photoFiles(1)
        val editor = EditorStart.open(1, photo)
        // The developer's button (hidden in the app): the project's define.json and its video at
        // 720p go into the template folder, copied to Documents/.ExportTemplate/<key>.
        editor.btnExportTemplate.performClick()
        // The template folder and its copy are both named by the project key.
        val key = editor.keyProjectCurrent
        val folder = File(AppConfig.pathSaveTemplate, key)
        val copy = File(Environment.getExternalStorageDirectory(), "${Environment.DIRECTORY_DOCUMENTS}/.ExportTemplate/$key")
        // Waits up to 120 s, until the copied video exists and pathFolderSaveTemplate has been
        // emptied.
        EditorStart.until("the template export", 120_000) { File(copy, "video.mp4").exists() && editor.pathFolderSaveTemplate.isEmpty() }
        run(500)
        // The template folder holds exactly these two files.
        assertEquals(listOf("define.json", "video.mp4"), folder.list()!!.sorted())
        // The copy holds the same file names.
        assertEquals(folder.list()!!.sorted(), copy.list()!!.sorted())
        // Reads the template folder back through the home activity's loader; the !! fails if that
        // yields no data.
        val data = DirectUiHomeActivity.getVideoData(folder.absolutePath)!!
        assertEquals(key, data.keyProjectCurrent)
        assertEquals(photo, data.editor.listItemPhotoData.map { it.pathBitmap })
        // One 3 s photo at 30 fps is 90 frames, rendered here at 720×540.
        assertEquals(listOf(90, 720, 540), probe(File(folder, "video.mp4")))
        // No save-done screen; the preview is back at its size.
        assertEquals(null, EditorStart.saveDone(editor))
        // The gallery list still has one entry.
        assertEquals(1, gallery.size)
        assertEquals(WidthHeight(720, 540), Video.widthHeightVideo)
        assertEquals(emptyList<String>(), temporary())
    }

    /**
     * The timeline's frames follow the clips' durations at 30 fps (rounded, at least one frame
     * a clip), the export's size follows the ratio with the resolution on the longer side.
     */
    @Test
    fun framesFollowDurationsAndSizesFollowTheRatio() {
        val editor = EditorStart.open(3)
        val photos = editor.customViewMain.managerPhotos!!.controllerPhotos!!
        // Durations are set straight on the clips, and reCalculateIndexFrame then rebuilds each
        // clip's frame count and start.
        for ((clip, duration) in photos.listItemPhoto.zip(listOf(100, 2000, 1234))) clip.duration = duration
        photos.reCalculateIndexFrame()
        run(500)
        // 100 ms × 30 / 1000 = 3 frames, 2000 ms gives 60, and 1234 ms gives 37.02, rounded to 37.
        assertEquals(listOf(3, 60, 37), photos.listItemPhoto.map { it.itemPhotoData.totalFrame })
        // Starts add up: 0, 3, and 3 + 60 = 63.
        assertEquals(listOf(0, 3, 63), photos.listItemPhoto.map { it.itemPhotoData.startIndexFrame })
        assertEquals(100, CustomViewMain.totalFrame)
        // 3333 ms is 100 frames at 30 fps, not the 3334 ms sum of the durations, so the total
        // follows the frames.
        assertEquals(3333, CustomViewMain.totalDuration)
        // 10 ms is 0.3 of a frame, which rounds to 0 but is raised to the minimum of one frame.
        photos.listItemPhoto[0].duration = 10
        photos.reCalculateIndexFrame()
        run(500)
        // Total 1 + 60 + 37 = 98 frames.
        assertEquals(1, photos.listItemPhoto[0].itemPhotoData.totalFrame)
        assertEquals(98, CustomViewMain.totalFrame)

        // Each row holds a ratio, a resolution and the expected size. The resolution sets the
        // longer side and the shorter side is scaled and truncated, for example 1080 × 9 / 16 =
        // 607.5 gives 607.
        val sizes = listOf(
            Triple(WidthHeightF(16f, 9f), 1080, WidthHeight(1080, 607)),
            Triple(WidthHeightF(9f, 16f), 1080, WidthHeight(607, 1080)),
            Triple(WidthHeightF(1f, 1f), 480, WidthHeight(480, 480)),
            Triple(WidthHeightF(3f, 4f), 360, WidthHeight(270, 360)),
            Triple(WidthHeightF(4f, 3f), 720, WidthHeight(720, 540)),
        )
        // Video.ratio and editor.videoResolution are both set before
        // updateWidthHeightWhenVideoRatioChange reads them. The last row leaves 4:3 at 720, which
        // is 720×540.
        for ((ratio, resolution, size) in sizes) {
            Video.ratio = ratio
            editor.videoResolution = resolution
            Video.updateWidthHeightWhenVideoRatioChange(editor)
            assertEquals("$ratio at $resolution", size, Video.widthHeightVideo)
        }
    }

    /** A saved project keeps every transition family (Gson with the subtypes registered, Hawk). */
    @Test
    fun projectJsonKeepsEveryTransitionFamily() {
        // A bare Activity is enough for ManagerData, so no editor is opened.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // One value from every transition family, each the last entry of its enum.
        val families = listOf(
            TypeTransition.NONE(TypeTransitionNONE.NONE),
            TypeTransition.BASIC(TypeTransitionBasic.values().last()),
            TypeTransition.CAMERA(TypeTransitionCamera.values().last()),
            TypeTransition.EFFECT(TypeTransitionEffect.values().last()),
            TypeTransition.FILM(TypeTransitionFilm.values().last()),
            TypeTransition.GLITCH(TypeTransitionGlitch.values().last()),
            TypeTransition.MASK(TypeTransitionMask.values().last()),
            TypeTransition.SEVER(TypeTransitionSever.values().last()),
            TypeTransition.SLICE(TypeTransitionSlice.values().last()),
            TypeTransition.SLIDE(TypeTransitionSlide.values().last()),
        )
        val data = VideoData().apply {
            keyProjectCurrent = "1700000000000"
            for ((i, type) in families.withIndex()) {
                // Each clip differs in path, duration (1000 + i) and transition time (500 + i), so
                // a swapped or dropped entry fails the comparisons below.
                editor.listItemPhotoData.add(ItemPhotoData().apply {
                    pathBitmap = "/photos/$i.jpg"
                    duration = 1000 + i
                    itemDataTransition = ItemDataTransition().apply { typeTransition = type; timeTransitionCurrent = 500 + i }
                })
            }
        }
        // Saved under the project's own key, which also adds the key to the project list checked
        // below.
        ManagerData(activity).saveVideoData(data, data.keyProjectCurrent)

        // A second ManagerData on the same activity reads back what the first one saved.
        val back = ManagerData(activity)
        assertEquals(listOf(data.keyProjectCurrent), back.managerListKeyProject!!.listKeyProject.toList())
        val items = back.getVideoData(data.keyProjectCurrent)!!.editor.listItemPhotoData
        // The compared values include each TypeTransition's subtype and the list order.
        assertEquals(families, items.map { it.itemDataTransition!!.typeTransition })
        assertEquals((0 until 10).map { 500 + it }, items.map { it.itemDataTransition!!.timeTransitionCurrent })
        assertEquals((0 until 10).map { "/photos/$it.jpg" to 1000 + it }, items.map { it.pathBitmap to it.duration })
        // The clone the editor makes of a clip's data goes the same way.
        assertEquals(families[6], ManagerData.clone(items[6]).itemDataTransition!!.typeTransition)
    }

    @Test
    fun templateWithoutPickedPhotosClosesTheEditor() {
        val home = AppStart.home()
        // Removes any stored pick list for templates, so the editor gets no photos from it.
        Hawk.delete("KEY_PICK_MULTIPLE_PHOTO_FOR_TEMPLATE")
        // Drains the intents started earlier, so the next one read is the editor's.
        while (shadowOf(home).nextStartedActivity != null) Unit
        // An empty photo list, an empty string and the path of a folder that does not exist.
        MainEditorActivity.startActivityMainEditor(home, ArrayList(), "", File(home.filesDir, "no_template").path)
        val intent = shadowOf(home).nextStartedActivity
        // Only create runs, and the editor must already be finishing after onCreate.
        val controller = Robolectric.buildActivity(MainEditorActivity::class.java, intent).create()
        assertTrue(controller.get().isFinishing)
        // The created activity is destroyed before the test ends.
        controller.destroy()
    }
}
