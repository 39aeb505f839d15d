/*
 * Drives the editor under Robolectric the way a user would, then measures the sound that results.
 * The test opens the editor on photos or a clip through EditorStart and moves the playhead. It
 * adds tracks by answering the "add audio" sheet's started request with the file's path extras,
 * then checks the timeline's music items and the files they point at. The export test taps through
 * the save dialog, waits for the done screen and reads the output's stream lengths and peak levels
 * per time window with ToolsMedia. MusicHost.playerReads has to be set before a track is opened,
 * because the shadow player reports that length.
 */
package g3.version2.music

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.SeekBar
import g3.module.pickimage.TestMediaStore
import g3.version2.CustomTimelineVideo
import g3.version2.CustomViewItem
import g3.version2.music.view.fragment.ViewPickAudioDialogFragment
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.videoeditor.EditorStart
import g3.videoeditor.R
import g3.videoeditor.activity.DirectSaveDoneActivity
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videov2.direct.activity.DirectPickVideoActivity
import g3.videov2.direct.activity.tool.DirectConvertVideoToMp3Activity
import g3.videov2.module.toolsvideo.ShadowProbedRetriever
import g3.videov2.module.toolsvideo.ShadowReportingMediaScanner
import g3.videov2.module.toolsvideo.ToolRun
import org.robolectric.Robolectric
import g3.videov2.module.toolsvideo.ToolsMedia
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The sound of the exported video, and the sound of a video clip taken onto the timeline. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AudioOfVideoTest {
    /**
     * Every click below is followed by this, so the editor's queued work gets the given
     * milliseconds before the next step reads its state.
     */
    private fun run(ms: Long) = EditorStart.run(ms)

    private fun timeline(editor: MainEditorActivity): ManagerCustomViewItemInTimeLine =
        editor.managerMusic!!.managerCustomViewItemInTimeLine!!

    /**
     * Items come in getListKey order, and addTrack takes last() as the newest track; the cast
     * fails if the timeline holds an item of another type.
     */
    private fun tracks(editor: MainEditorActivity) =
        timeline(editor).getListKey().map { timeline(editor).getItem(it) as CustomViewItemMusic }

    /** The timeline scrolled so the playhead stands at [frame]. */
    private fun playhead(frame: Int) {
        EditorStart.seek(frame)
        // Allows one frame either way, since the playhead is reached by scrolling and may not land
        // exactly on the frame.
        assertEquals(frame.toFloat(), CustomViewMain.indexFrame.toFloat(), 1f)
    }

    /** A track added at the playhead from the device, as the music screen hands it back. */
    private fun addTrack(editor: MainEditorActivity, file: File, ms: Int): CustomViewItemMusic {
        val before = tracks(editor).size
        // Must come before the result is handed in, since the new track takes its length from what
        // the shadow player reports.
        MusicHost.playerReads(ms)
        editor.findViewById<View>(R.id.btnMusic).performClick()
        run(400)
        // On an empty timeline the music button opens the sheet itself; once there is a track it
        // opens the music tools, and btnMusicAdd opens the sheet.
        if (before > 0) {
            editor.findViewById<View>(R.id.btnMusicAdd).performClick()
            run(400)
        }
        (ShadowDialog.getLatestDialog() as ViewPickAudioDialogFragment).viewPickOnDevice.performClick()
        run(300)
        // The device screen is never built: its started request is answered directly with the
        // three extras the editor reads, all taken from the one file.
        val request = shadowOf(editor).nextStartedActivityForResult.intent
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, Intent()
            .putExtra("KEY_DOWNLOAD_MP3", file.absolutePath)
            .putExtra("KEY_PATH_SAVE_MP3", file.absolutePath)
            .putExtra("KEY_PATH_NAME_MP3", file.name))
        // Waiting for the amplitude bitmap as well as the count means the track has finished
        // loading before it is returned.
        MusicHost.await { tracks(editor).size == before + 1 && tracks(editor).last().bitmapWaveCurrent != null }
        run(300)
        return tracks(editor).last()
    }

    @Test
    fun theExportMixesTwoOverlappingTracksIntoASoundAsLongAsTheVideo() {
        SharedMediaStore.install()
        val editor = EditorStart.open(3)
        val low = MusicHost.tone(File(editor.filesDir, "low.mp3"), 4.0, 300)
        val high = MusicHost.tone(File(editor.filesDir, "high.mp3"), 4.0, 1200)
        // At 30 frames a second, frame 60 is 2 s, so the low tone covers 0–4 s and the high tone
        // 2–6 s.
        playhead(0)
        addTrack(editor, low, 4000)
        playhead(60)
        val second = addTrack(editor, high, 4000)
        assertEquals(60f, second.itemViewData.startIndexFrame.toFloat(), 1f)
        // The second one faded out over its last two seconds.
        editor.findViewById<View>(R.id.btnMusic).performClick()
        run(400)
        // A tap toggles selection, so a track that already looks selected may need a second tap;
        // the loop stops once it is selected and Adjust is enabled.
        for (tap in 1..2) {
            if (timeline(editor).getIdHashMapSelected() == second.itemViewData.keyInHasMap &&
                editor.findViewById<View>(R.id.btnMusicAdjust).alpha == 1f) break
            second.viewMaskForTouch!!.performClick()
            run(300)
        }
        editor.findViewById<View>(R.id.btnMusicAdjust).performClick()
        run(400)
        // A fade-out of 2 on the second track, which ends at 6 s, ramps its last 4–6 s down.
        editor.layoutParentForDetailFunction.findViewById<SeekBar>(R.id.seekBarFadeOut).progress = 2

        run(400)
        editor.btnSave.performClick()
        run(500)
        val quality = ShadowDialog.getLatestDialog()
        quality.findViewById<View>(R.id.btn360p).performClick()
        quality.findViewById<View>(R.id.btnSavePopupExportResolution).performClick()
        var done: Intent? = null
        // The export can take long, so this waits up to 120 s for the done screen to be started.
        MusicHost.await(120_000) {
            done = shadowOf(editor).peekNextStartedActivity()
            done?.component?.className == DirectSaveDoneActivity::class.java.name
        }
        // The output path is whichever string extra ends in ".mp4", whatever its key.
        val path = done!!.extras!!.keySet().map { done!!.extras!!.get(it) }.first { it is String && it.endsWith(".mp4") } as String
        val video = ToolsMedia.probe(File(path))
        assertEquals(9.0, video.durationOf("video"), 0.2)
        assertEquals(video.durationOf("video"), video.durationOf("audio"), 0.1)
        val out = File(path)
        // Low alone, both together, high alone fading out, then silence to the end.
        assertTrue(ToolsMedia.maxVolume(out, 0.3, 1.7) > -30)
        assertTrue(ToolsMedia.maxVolume(out, 2.3, 3.7) > ToolsMedia.maxVolume(out, 0.3, 1.7))
        assertTrue(ToolsMedia.maxVolume(out, 5.6, 5.95) < ToolsMedia.maxVolume(out, 4.1, 4.4) - 10)
        assertTrue(ToolsMedia.maxVolume(out, 6.5, 8.8) < -60)
    }

    @Test
    @Config(shadows = [ShadowProbedRetriever::class])
    fun aVideoClipsSoundIsTakenOntoTheTimelineAsATrack() {
        val clip = ToolsMedia.video(File(TestMediaStore.folder("Movies"), "clip.mp4"), seconds = 2)
        val photo = EditorStart.photoFiles(1)[0]
        MusicHost.playerReads(2000)
        // The photo comes first, so the clip is listItemPhoto[1].
        val editor = EditorStart.open(paths = arrayListOf(photo, clip.absolutePath))
        val video = editor.customViewMain.managerPhotos!!.controllerPhotos!!.listItemPhoto[1]
        // The clip's own sound is a hidden track that follows the clip.
        MusicHost.await { tracks(editor).size == 1 }
        val own = tracks(editor)[0]
        assertTrue(own.itemViewData.isFromVideo)
        assertEquals(video.itemPhotoData.idItemPhoto, own.itemViewData.keyIdOfItemVideo)
        assertEquals(View.GONE, own.viewRoot!!.visibility)

        // Tapping the clip selects it, so the extract button acts on this clip.
        video.viewClick!!.performClick()
        run(500)
        editor.managerEditor.btnEditorExtractAudio.performClick()
        MusicHost.await { tracks(editor).size == 2 }
        run(500)
        val extracted = tracks(editor)[1]
        // Extraction flags the clip and adds a second, ordinary visible track that starts at the
        // clip's frame and holds its 2 s of sound.
        assertTrue(video.itemPhotoData.itemVideoData.isExtractAudio)
        assertFalse(extracted.itemViewData.isFromVideo)
        assertEquals(video.itemPhotoData.startIndexFrame, extracted.itemViewData.startIndexFrame)
        assertEquals(2.0, ToolsMedia.probe(File(extracted.itemViewData.pathSaveFile)).durationOf("audio"), 0.1)
        assertEquals(View.VISIBLE, extracted.viewRoot!!.visibility)
    }

    @Test
    @Config(shadows = [ShadowProbedRetriever::class, ShadowReportingMediaScanner::class])
    fun theSoundOfAPickedVideoIsMadeAnMp3ByTheToolAndAdded() {
        val clip = ToolsMedia.video(File(TestMediaStore.folder("Movies"), "clip.mp4"), seconds = 2)
        val editor = EditorStart.open(2)
        ToolRun.grantStorage()
        MusicHost.playerReads(2000)
        editor.findViewById<View>(R.id.btnMusic).performClick()
        run(400)
        (ShadowDialog.getLatestDialog() as ViewPickAudioDialogFragment).viewPickAudioFromVideo.performClick()
        run(300)
        // "From video" first starts the video picker; its answer is the clip path under
        // KEY_SELECT_TO_VIDEO, and the editor then starts the converter with that path.
        val pick = shadowOf(editor).nextStartedActivityForResult
        assertEquals(DirectPickVideoActivity::class.java.name, pick.intent.component!!.className)
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra("KEY_SELECT_TO_VIDEO", arrayListOf(clip.absolutePath)))
        run(300)
        val convert = shadowOf(editor).nextStartedActivityForResult
        assertEquals(DirectConvertVideoToMp3Activity::class.java.name, convert.intent.component!!.className)
        assertEquals(clip.absolutePath, convert.intent.getStringExtra("INTENT_VIDEO_PATH"))
        // The converter is built from the very intent the editor started, so it runs for real on
        // the clip.
        val tool = Robolectric.buildActivity(DirectConvertVideoToMp3Activity::class.java, convert.intent).setup().get()
        ToolRun.await { tool.mDurationVideo == 2L && tool.mSimpleExoPlayer != null }
        tool.findViewById<View>(R.id.convertVideoToMp3LayoutSave).performClick()
        val data = ToolRun.finished(tool)
        // The converter's result is forwarded unchanged, and the new track's file must be the path
        // it reports under INTENT_SUCCESS_VIDEO_PATH.
        shadowOf(editor).receiveResult(convert.intent, Activity.RESULT_OK, data)

        MusicHost.await { tracks(editor).size == 1 && tracks(editor)[0].bitmapWaveCurrent != null }
        val mp3 = File(tracks(editor)[0].itemViewData.pathSaveFile)
        assertEquals(data.getStringExtra("INTENT_SUCCESS_VIDEO_PATH"), mp3.absolutePath)
        assertEquals(2.0, ToolsMedia.probe(mp3).durationOf("audio"), 0.15)
    }
}
