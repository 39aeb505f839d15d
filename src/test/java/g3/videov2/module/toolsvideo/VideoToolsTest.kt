/*
 * Runs each direct video tool on a real clip under Robolectric, drives its controls as a user
 * would by clicking, dragging and tapping list items, and checks the file or photos the tool hands
 * back. The companion makes one clip before any test, and every test starts its tool on that
 * clip's path. Each test then follows the same order: ToolRun.await until the tool's loaded state
 * is ready, the user steps, ToolRun.finished for the result intent, and ToolsMedia to measure the
 * output. Many tools are first saved with nothing changed, to check that they refuse with their
 * error toast.
 */
package g3.videov2.module.toolsvideo

import android.app.Activity
import android.content.Intent
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import g3.videoeditor.AppConfig
import g3.videoeditor.AppStart
import g3.videoeditor.activity.LibraryMusicActivity
import g3.videov2.direct.activity.tool.DirectAdjustmentVideoActivity
import g3.videov2.direct.activity.tool.DirectConvertVideoToGifActivity
import g3.videov2.direct.activity.tool.DirectConvertVideoToMp3Activity
import g3.videov2.direct.activity.tool.DirectCropVideoActivity
import g3.videov2.direct.activity.tool.DirectFASVideoActivity
import g3.videov2.direct.activity.tool.DirectFilterVideoActivity
import g3.videov2.direct.activity.tool.DirectFormatVideoActivity
import g3.videov2.direct.activity.tool.DirectRemoveAudioVideoActivity
import g3.videov2.direct.activity.tool.DirectReplaceAudioVideoActivity
import g3.videov2.direct.activity.tool.DirectReverseVideoActivity
import g3.videov2.direct.activity.tool.DirectRotateVideoActivity
import g3.videov2.direct.activity.tool.DirectSnapVideoActivity
import g3.videov2.direct.activity.tool.DirectTrimmerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.file.Files

/**
 * Each video tool as home opens it (its intent, request 5001), run on a 2 s 160x120 clip with a tone;
 * the result it hands back is checked with ffprobe.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowProbedRetriever::class, ShadowReportingMediaScanner::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VideoToolsTest {
    /**
     * Holds state shared by every test in the class, so the clip is encoded only once.
     */
    companion object {
        /**
         * Assigned in makeInput before the first test runs. Reading it earlier throws
         * UninitializedPropertyAccessException.
         */
        lateinit var input: File

        @BeforeClass
        @JvmStatic
        fun makeInput() {
            // The clip is 2 s long, which is why the waits look for mDurationVideo == 2L and most
            // checks expect 2.0. Other files the tests need, such as music.mp3 and the missing
            // gone.mp4, are placed in the same temp folder.
            input = ToolsMedia.video(File(Files.createTempDirectory("tools").toFile(), "clip.mp4"), seconds = 2)
        }
    }

    /**
     * The caller's type argument picks T, so asking for the wrong view type fails with a
     * ClassCastException where the result is used.
     */
    private fun <T : View> Activity.view(id: Int): T = findViewById(id)

    /**
     * Returns the single output file a tool reports. The !! fails the test with a
     * NullPointerException if the tool set no path extra, and the assert fails if the path is not
     * a regular file.
     */
    private fun output(data: Intent): File {
        val out = File(data.getStringExtra("INTENT_SUCCESS_VIDEO_PATH")!!)
        assertTrue("$out exists", out.isFile)
        return out
    }

    /**
     * Compares absolute difference, so the default 0.15 with expected 2.0 accepts anything from
     * 1.85 to 2.15.
     */
    private fun assertNear(expected: Double, actual: Double, tolerance: Double = 0.15) {
        assertTrue("expected $expected, got $actual", Math.abs(expected - actual) <= tolerance)
    }

    /**
     * Taps the item at an adapter position. Holders exist only after layout, so
     * findViewHolderForAdapterPosition would return null without the first idle. The second idle
     * runs whatever the click posted.
     */
    private fun RecyclerView.clickItem(position: Int) {
        AppStart.idle()
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        AppStart.idle()
    }

    @Test
    fun trimmerKeepsTheRangeDraggedOnTheTimeline() {
        val tool = ToolRun.start(DirectTrimmerActivity::class.java, input.absolutePath)
        // Both conditions are needed: the duration proves the clip was read, and the hidden
        // loading layout means the thumbnail strip is filled.
        ToolRun.await { tool.mDurationVideo == 2L && tool.trimmerLayoutLoading.visibility == View.GONE }
        // The trimmer's timeline shows eight thumbnails for this clip.
        assertEquals(8, tool.mListImage.size)
        // The whole video is refused.
        tool.trimmerLayoutSave.performClick()
        assertEquals(tool.getString(R.string.tools_video_error_time), ShadowToast.getTextOfLatestToast())
        val line = tool.trimmerCustomTimeLineImageTrimView
        // Moves the end handle from 5 px inside the right edge to the middle of the timeline, so
        // on the 2 s clip the kept range becomes 0 to 1 s.
        ToolRun.drag(line, line.width - 5f, line.width / 2f)
        assertEquals(0 to 1, tool.mTrimStart to tool.mTrimEnd)
        tool.trimmerLayoutSave.performClick()
        val out = output(ToolRun.finished(tool))
        // Trimmer outputs are named with this prefix inside the app's gallery video folder.
        assertTrue(out.path, out.path.startsWith(AppConfig.fullPathFolderGalleryApp + "/Direct_Trimmer_"))
        val probe = ToolsMedia.probe(out)
        // Half of the 2 s clip is kept, and the picture size and audio stream come through
        // unchanged.
        assertNear(1.0, probe.duration)
        assertEquals(160 to 120, probe.width to probe.height)
        assertTrue(probe.audio != null)
    }

    @Test
    fun videoToMp3KeepsTheSoundOnly() {
        val tool = ToolRun.start(DirectConvertVideoToMp3Activity::class.java, input.absolutePath)
        // The waits look for a non-null player as well as the duration, so the screen has finished
        // its setup before the save click.
        ToolRun.await { tool.mDurationVideo == 2L && tool.mSimpleExoPlayer != null }
        tool.view<View>(R.id.convertVideoToMp3LayoutSave).performClick()
        val out = output(ToolRun.finished(tool))
        // Audio output goes to the music folder, not the video one.
        assertTrue(out.path.startsWith(AppConfig.fullPathFolderGalleryAppMusic))
        val probe = ToolsMedia.probe(out)
        assertEquals("mp3", probe.format)
        // A null video stream proves only the sound was kept, and it still lasts the full 2 s.
        assertNull(probe.video)
        assertNear(2.0, probe.duration)
    }

    @Test
    fun videoToGifMakesAGifInThePhotoFolder() {
        val tool = ToolRun.start(DirectConvertVideoToGifActivity::class.java, input.absolutePath)
        ToolRun.await { tool.mDurationVideo == 2L && tool.mSimpleExoPlayer != null }
        tool.view<View>(R.id.convertVideoToGifLayoutConvert).performClick()
        val out = output(ToolRun.finished(tool))
        // GIFs are written to the photo folder and keep the full 160x120 size.
        assertTrue(out.path.startsWith(AppConfig.fullPathFolderGalleryAppPhoto))
        val probe = ToolsMedia.probe(out)
        assertEquals("gif", probe.format)
        assertEquals(160 to 120, probe.width to probe.height)
        assertNear(2.0, probe.duration)
    }

    @Test
    fun cropToOneToOneCutsASquare() {
        val tool = ToolRun.start(DirectCropVideoActivity::class.java, input.absolutePath)
        // The crop screen is ready once it knows the video width and has a player.
        ToolRun.await { tool.mWidthVideo != null && tool.mSimpleExoPlayer != null }
        // Item 1 of the ratio list is the 1:1 ratio.
        tool.view<RecyclerView>(R.id.cropVideoRvRatios).clickItem(1)
        tool.view<View>(R.id.cropVideoLayoutSave).performClick()
        val probe = ToolsMedia.probe(output(ToolRun.finished(tool)))
        assertEquals(probe.height, probe.width)
        // A square inside 160x120 can be at most 120 px on a side, and the range also allows an
        // encoder to round the side down by up to 2 px.
        assertTrue(probe.height in 118..120)
        assertNear(2.0, probe.duration)
    }

    @Test
    fun rotate90TurnsThePicture() {
        val tool = ToolRun.start(DirectRotateVideoActivity::class.java, input.absolutePath)
        ToolRun.await { tool.mDurationVideo == 2L && tool.mSimpleExoPlayer != null }
        tool.rotateVideoLayoutSave.performClick()
        // Saving before any rotation is picked is refused with this toast.
        assertEquals(tool.getString(R.string.tools_video_error_not_rotate), ShadowToast.getTextOfLatestToast())
        tool.rotateVideoLayout90.performClick()
        tool.rotateVideoLayoutSave.performClick()
        val probe = ToolsMedia.probe(output(ToolRun.finished(tool)))
        // Shown 120 wide and 160 high, whether the pixels or the rotation tag turned.
        val shown = if (probe.rotation % 180 == 0) probe.width to probe.height else probe.height to probe.width
        assertEquals(120 to 160, shown)
        assertNear(2.0, probe.duration)
    }

    @Test
    fun reversePlaysTheFramesBackwards() {
        val tool = ToolRun.start(DirectReverseVideoActivity::class.java, input.absolutePath)
        ToolRun.await { tool.mDurationVideo == 2L && tool.mSimpleExoPlayer != null }
        tool.reverseVideoLayoutReverse.performClick()
        val out = output(ToolRun.finished(tool))
        // The clip brightens frame by frame, from Y 20 at frame 0 (see the snap test). Reversed
        // output must therefore start bright and end dark.
        val lumas = ToolsMedia.frameLumas(out)
        val source = ToolsMedia.frameLumas(input)
        // Reversing keeps every frame: the counts match, and the first output frame is within 6
        // luma of the source's last frame.
        assertEquals(source.size, lumas.size)
        assertTrue(lumas.first() > lumas.last() + 100)
        assertNear(source.last(), lumas.first(), 6.0)
    }

    @Test
    fun formatToMovWritesAQuickTimeFile() {
        val tool = ToolRun.start(DirectFormatVideoActivity::class.java, input.absolutePath)
        ToolRun.await { tool.mDurationVideo == 2L && tool.mSimpleExoPlayer != null }
        // The view with id formatVideoLayoutReverse is the format screen's save control.
        val save = tool.view<View>(R.id.formatVideoLayoutReverse)
        // The input is an mp4 already: mp4 is chosen and refused.
        save.performClick()
        assertEquals(tool.getString(R.string.tools_video_error_format), ShadowToast.getTextOfLatestToast())
        tool.view<View>(R.id.formatVideoLayoutMov).performClick()
        save.performClick()
        val out = output(ToolRun.finished(tool))
        assertTrue(out.name.endsWith(".mov"))
        val probe = ToolsMedia.probe(out)
        // ffprobe reports the QuickTime brand as "qt" padded with spaces, hence the trim. The
        // video codec stays h264.
        assertEquals("qt", probe.tags["major_brand"]?.trim())
        assertEquals("h264", probe.video!!["codec_name"])
        assertEquals(160 to 120, probe.width to probe.height)
        assertNear(2.0, probe.duration)
    }

    @Test
    fun formatToVobWritesAnMpegProgramStream() {
        val tool = ToolRun.start(DirectFormatVideoActivity::class.java, input.absolutePath)
        ToolRun.await { tool.mDurationVideo == 2L && tool.mSimpleExoPlayer != null }
        // A format other than the input's own mp4 is picked first, so this save is accepted on the
        // first click.
        tool.view<View>(R.id.formatVideoLayoutVob).performClick()
        tool.view<View>(R.id.formatVideoLayoutReverse).performClick()
        val out = output(ToolRun.finished(tool))
        assertTrue(out.name.endsWith(".vob"))
        val probe = ToolsMedia.probe(out)
        // "mpeg" is ffprobe's name for an MPEG program stream, and the video inside is re-encoded
        // to mpeg2video.
        assertEquals("mpeg", probe.format)
        assertEquals("mpeg2video", probe.video!!["codec_name"])
        assertEquals(160 to 120, probe.width to probe.height)
    }

    @Test
    fun fastAt2xHalvesVideoAndSound() {
        val tool = ToolRun.start(DirectFASVideoActivity::class.java, input.absolutePath)
        ToolRun.await { tool.mDurationVideo == 2L && tool.mSimpleExoPlayer != null }
        tool.fasVideoLayoutSave!!.performClick()
        // Saving at the starting speed of 1x is refused with this toast.
        assertEquals(tool.getString(R.string.tools_video_error_speed), ShadowToast.getTextOfLatestToast())
        // The thumb sits on step 2 (1x); steps are 0.25x apart: step 6 is 2x.
        val bar = tool.fasVideoDurationSeekBar!!
        // The bar needs a measured width before the thumb position can be worked out from it.
        ToolRun.draw(tool)
        // The seek bar is inset 15 dp at each end, converted here to pixels for the current
        // display density.
        val line = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, tool.resources.displayMetrics)
        // The track between the insets is split into 10 steps, and the thumb starts on step 2. For
        // example, with a 330 px bar and a 15 px inset, a step is 30 px and the thumb sits at 75.
        val thumb = line + (bar.width - 2 * line) / 10 * 2
        // With the same 330 px bar, the drop point is 15 + 285 × 0.65 = 200.25 px. That is (200.25
        // − 15) / 30 ≈ 6.2 steps, so the nearest tick is step 6, which is 2x.
        ToolRun.drag(bar, thumb, line + (bar.width - 3 * line) * 0.65f)
        assertEquals(2f, tool.mSpeedOfVideo)
        tool.fasVideoLayoutSave!!.performClick()
        val probe = ToolsMedia.probe(output(ToolRun.finished(tool)))
        // At 2x the 2 s of sound become 1 s.
        assertNear(1.0, probe.durationOf("audio"))
        // 20 frames at 0.05 s, written at the clip's 10 fps.
        assertNear(1.1, probe.durationOf("video"))
    }

    @Test
    fun fastLetGoNearATickTakesThatTicksSpeed() {
        val tool = ToolRun.start(DirectFASVideoActivity::class.java, input.absolutePath)
        ToolRun.await { tool.mDurationVideo == 2L && tool.mSimpleExoPlayer != null }
        val bar = tool.fasVideoDurationSeekBar!!
        ToolRun.draw(tool)
        val line = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, tool.resources.displayMetrics)
        // One tick's width in pixels, taken from the same 15 dp inset and 10-step track used by
        // the test above.
        val step = (bar.width - 2 * line) / 10
        // The thumb on step 2 (1x) is let go at 2.6 steps: the nearest tick is step 3, 1.25x.
        ToolRun.drag(bar, line + step * 2, line + step * 2.6f)
        assertEquals(1.25f, tool.mSpeedOfVideo)
    }

    @Test
    fun removeAudioSilencesTheRangeChosen() {
        val tool = ToolRun.start(DirectRemoveAudioVideoActivity::class.java, input.absolutePath)
        // The screen is ready once the button exists and the tool has found an audio stream in the
        // clip.
        ToolRun.await { tool.removeAudioVideoBtn != null && tool.hasAudio }
        // The end of the range is dragged from the end to the middle: 0 s to 1 s.
        val range = tool.nvRangeSeekbarViewRemoveAudio!!
        // Starts 1 px inside the right edge, where the range's end handle sits, and drops it at
        // half the width.
        ToolRun.drag(range, range.width - 1f, range.width / 2f)
        tool.removeAudioVideoBtn!!.performClick()
        val out = output(ToolRun.finished(tool))
        val probe = ToolsMedia.probe(out)
        assertEquals(160 to 120, probe.width to probe.height)
        // Silencing keeps the audio stream its full 2 s; nothing is cut.
        assertNear(2.0, probe.durationOf("audio"))
        // The source tone's peak volume is the reference loudness.
        val loud = ToolsMedia.maxVolume(input)
        // Inside the silenced 0–1 s range, the 0.05 s margins keep the measured window away from
        // the range edges. The peak there must fall below −80.
        assertTrue(ToolsMedia.maxVolume(out, 0.05, 0.95) < -80)
        // The untouched second half must keep the source loudness within 1.5.
        assertNear(loud, ToolsMedia.maxVolume(out, 1.1, 1.9), 1.5)
    }

    @Test
    fun addAudioReplacesTheSoundWithThePickedMusic() {
        // Makes the shadow MediaPlayer report 3000 ms with no preparation delay for any source, so
        // the picked music has a length.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 0) }
        // A 3 s mp3 is written next to the clip, so it is longer than the 2 s video.
        val music = ToolsMedia.mp3(File(input.parentFile, "music.mp3"), seconds = 3)
        val tool = ToolRun.start(DirectReplaceAudioVideoActivity::class.java, input.absolutePath)
        ToolRun.await { tool.mDurationVideo == 2L && tool.mSimpleExoPlayer != null }
        tool.replaceAudioVideoLayoutSave.performClick()
        // Saving before any music is picked is refused with this toast.
        assertEquals(tool.getString(R.string.tools_video_error_not_select_audio), ShadowToast.getTextOfLatestToast())
        tool.replaceAudioVideoLayoutPickAudio.performClick()
        AppStart.idle()
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        // Choosing "on device" in the pick dialog starts LibraryMusicActivity for a result. The
        // assert checks that before a fake result is fed back.
        dialog.findViewById<View>(g3.videoeditor.R.id.viewPickOnDevice).performClick()
        AppStart.idle()
        val library = shadowOf(tool).nextStartedActivityForResult
        assertEquals(LibraryMusicActivity::class.java.name, library.intent.component?.className)
        // The download, save-path and name extras all point at the generated mp3, as the library
        // screen would report it.
        shadowOf(tool).receiveResult(library.intent, Activity.RESULT_OK, Intent()
            .putExtra("KEY_DOWNLOAD_MP3", music.absolutePath)
            .putExtra("KEY_PATH_SAVE_MP3", music.absolutePath)
            .putExtra("KEY_PATH_NAME_MP3", music.name))
        // The tool takes in the picked path asynchronously, so the test waits for mPathAudio to be
        // filled before saving.
        ToolRun.await { tool.mPathAudio.isNotEmpty() }
        tool.replaceAudioVideoLayoutSave.performClick()
        val out = output(ToolRun.finished(tool))
        val probe = ToolsMedia.probe(out)
        // The picture stays h264, and the output keeps the video's 2 s rather than the music's 3
        // s.
        assertEquals("h264", probe.video!!["codec_name"])
        assertNear(2.0, probe.duration)
        // The music is louder than the clip's own tone.
        assertTrue(ToolsMedia.maxVolume(out) > ToolsMedia.maxVolume(input) + 6)
    }

    @Test
    fun filterInvertTurnsDarkFramesLight() {
        val tool = ToolRun.start(DirectFilterVideoActivity::class.java, input.absolutePath)
        val strip = tool.view<RecyclerView>(R.id.filterVideoRvGFilter)
        // The filter strip must have items and the loading view must be hidden before a filter can
        // be tapped.
        ToolRun.await { strip.childCount > 0 && tool.view<View>(R.id.filterVideoLoading).visibility == View.GONE }
        tool.view<View>(R.id.filterVideoLayoutSave).performClick()
        // Saving with no filter picked is refused with this toast.
        assertEquals(tool.getString(R.string.tools_video_error_filter), ShadowToast.getTextOfLatestToast())
        // Item 3 of the strip is the invert filter.
        strip.clickItem(3)
        tool.view<View>(R.id.filterVideoLayoutSave).performClick()
        val out = output(ToolRun.finished(tool))
        val lumas = ToolsMedia.frameLumas(out)
        // The source's first frame is dark at about Y 20, and inverting gives about 255 − 20 =
        // 235, so anything above 200 shows the invert was applied.
        assertTrue(lumas.first() > 200)
        assertNear(2.0, ToolsMedia.probe(out).duration)
    }

    @Test
    fun adjustBrightnessRaisesTheLuma() {
        val tool = ToolRun.start(DirectAdjustmentVideoActivity::class.java, input.absolutePath)
        val strip = tool.view<RecyclerView>(R.id.filterVideoRvGFilter)
        ToolRun.await { strip.childCount > 0 && tool.view<View>(R.id.filterVideoLoading).visibility == View.GONE }
        // Item 1 of the adjustment strip is brightness. Dragging its bar from the middle to 95%
        // raises the value.
        strip.clickItem(1)
        val bar = tool.view<View>(R.id.filterVideoFilterSeekBar)
        ToolRun.drag(bar, bar.width * 0.5f, bar.width * 0.95f)
        tool.view<View>(R.id.filterVideoLayoutSave).performClick()
        val out = output(ToolRun.finished(tool))
        val lumas = ToolsMedia.frameLumas(out)
        // The source's first frame is about Y 20, so a value above 80 shows brightness was raised.
        assertTrue(lumas.first() > 80)
    }

    @Test
    fun snapSavesTheSnappedFramesAsPhotos() {
        val tool = ToolRun.start(DirectSnapVideoActivity::class.java, input.absolutePath)
        // Snapping needs the player and the input path to be set first.
        ToolRun.await { tool.mSimpleExoPlayer != null && tool.mPathIn.isNotEmpty() }
        val snap = tool.view<View>(R.id.snapVideoBtnSnap)
        snap.performClick()
        // The first snap is taken at the start of the clip, and the test waits until its photo is
        // in the list.
        ToolRun.await { tool.listImageSnap.size == 1 }
        // The user drags the time bar to three quarters (1.5 s).
        val bar = tool.view<View>(R.id.baseVideoControls).findViewById<View>(R.id.exo_progress)
        // The drag ends at 75% of the bar's width; starting at 10% puts the touch on the bar
        // rather than at its edge.
        ToolRun.drag(bar, bar.width * 0.1f, bar.width * 0.75f)
        // Lets the player settle on the new position before the second snap.
        AppStart.idle(200)
        snap.performClick()
        ToolRun.await { tool.listImageSnap.size == 2 }
        tool.view<View>(R.id.baseVideoLayoutSave).performClick()
        // Snap returns a list of photo paths instead of the single video path the other tools
        // return.
        val photos = ToolRun.finished(tool).getStringArrayListExtra("INTENT_SUCCESS_PHOTOS_PATH")!!
        assertEquals(2, photos.size)
        for (photo in photos) {
            assertTrue(photo, photo.startsWith(AppConfig.fullPathFolderGalleryAppPhoto))
            val probe = ToolsMedia.probe(File(photo))
            // ffprobe reports a JPEG still as an mjpeg video stream with one frame at the clip's
            // full size.
            assertEquals("mjpeg", probe.video!!["codec_name"])
            assertEquals(160 to 120, probe.width to probe.height)
        }
        // Frame 0 (Y 20) and about frame 15 (Y 140) of the clip.
        val lumas = photos.map { ToolsMedia.frameLumas(File(it)).single() }
        assertTrue("$lumas", lumas[0] < 30 && lumas[1] in 120.0..160.0)
    }

    @Test
    fun aMissingInputFileIsReportedAndTheToolCloses() {
        // gone.mp4 is never created, so the player fails to open it.
        val tool = ToolRun.start(DirectReverseVideoActivity::class.java, File(input.parentFile, "gone.mp4").absolutePath)
        ToolRun.await { tool.isFinishing }
        assertEquals(tool.getString(R.string.tools_video_exo_error), ShadowToast.getTextOfLatestToast())
        // A tool that closes on an error sets no success result, so home opens nothing after it.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(tool).resultCode)
    }
}
