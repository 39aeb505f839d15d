/*
 * Drives the joiner along the full route, from the home tile through the picker and merge tool to
 * the save-done screen, on real clips made with ffmpeg. The shadows make MediaMetadataRetriever
 * answer from ffprobe and report media scans from their own thread. makeInputs builds the two
 * clips once for the class. The test copies them into a test media store and grants storage where
 * the picker asks. It forwards each result to home by hand, then checks the saved file's size,
 * durations and frame lumas with ffprobe.
 */
package g3.videov2.module.toolsvideo

import android.content.pm.PackageManager
import android.os.Environment
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import g3.module.pickimage.TestMediaStore
import g3.videoeditor.AppStart
import g3.videoeditor.activity.DirectSaveDoneActivity
import g3.videov2.direct.activity.DirectPickVideoActivity
import g3.videov2.direct.activity.tool.DirectMergeVideoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.nio.file.Files
import g3.videov2.module.selectvideo.R as PickR
import g3.videov2.module.uihome.R as HomeR

/** The route every tool takes: home tile -> video picker -> tool -> save-done screen, with the joiner (several videos). */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowProbedRetriever::class, ShadowReportingMediaScanner::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ToolsFromHomeTest {
    companion object {
        lateinit var wide: File
        lateinit var tall: File

        /**
         * Runs once per class, so the ffmpeg encoding is not repeated for each test; the files are
         * shared through the companion's lateinit fields.
         */
        @BeforeClass
        @JvmStatic
        fun makeInputs() {
            val dir = Files.createTempDirectory("home").toFile()
            // 2 s, 160x120, with a 440 Hz tone (the defaults).
            wide = ToolsMedia.video(File(dir, "wide.mp4"), seconds = 2)
            // 1 s, 120x160, silent: portrait where the other clip is landscape.
            tall = ToolsMedia.video(File(dir, "tall.mp4"), seconds = 1, audio = false, width = 120, height = 160)
        }
    }

    /**
     * A first run: home starts with storage not yet allowed, the picker asks for it and the user
     * allows it there.
     */
    @Test
    fun joinerPicksTwoVideosAndJoinsThemOneAfterTheOther() {
        val store = TestMediaStore.install()
        val camera = TestMediaStore.folder("DCIM/Camera")
        val first = tall.copyTo(File(camera, "a.mp4"))
        val second = wide.copyTo(File(camera, "b.mp4"))
        store.addVideo(first, 200, 120, 160, 1000)
        store.addVideo(second, 100, 160, 120, 2000)
        val home = AppStart.home()

        home.findViewById<View>(HomeR.id.uiHomeLayoutVideoJoiner).performClick()
        // peek, unlike next, leaves the started intent queued.
        val pick = shadowOf(home).peekNextStartedActivityForResult()
        assertEquals(4001, pick.requestCode)
        assertEquals(2, pick.intent.getIntExtra("KEY_SELECT_TO_VIDEO", 0))
        val picker = AppStart.follow(home, DirectPickVideoActivity::class.java)
        // Robolectric does not answer permission requests itself. So the grant is set on the
        // application first, and then the picker's callback is called by hand with every requested
        // permission marked granted.
        val asked = shadowOf(picker).lastRequestedPermission
        ToolRun.grantStorage()
        picker.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        val list = picker.findViewById<RecyclerView>(PickR.id.uiVideoSelectRcvListVideo)
        // Waits until both videos have item views, since the clicks below need their view holders.
        ToolRun.await { list.childCount == 2 }
        // Newest first: a.mp4 then b.mp4; mode 2 collects them until "next".
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        picker.findViewById<View>(PickR.id.g3FragmentVideoIvNext).performClick()
        assertTrue(picker.isFinishing)
        val picked = shadowOf(picker).resultIntent.getStringArrayListExtra("KEY_SELECT_TO_VIDEO")
        // The picked paths keep the order of the taps: a.mp4, then b.mp4.
        assertEquals(listOf(first.absolutePath, second.absolutePath), picked)
        // Robolectric does not route the picker's result to home. receiveResult delivers it with
        // the original intent, and idling runs what home does next.
        shadowOf(home).receiveResult(pick.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        AppStart.idle()

        // Home then starts the tool with request 5001, as ToolRun.start does.
        assertEquals(5001, shadowOf(home).peekNextStartedActivityForResult().requestCode)
        val tool = AppStart.follow(home, DirectMergeVideoActivity::class.java)
        // Save is tapped only once both clips have trimmers and the player exists.
        ToolRun.await { tool.mListTrimmerOfVideo.size == 2 && tool.mSimpleExoPlayer != null }
        tool.mergeLayoutSave!!.performClick()
        // Allows 90 s, more than the 60 s default, because two clips are joined.
        val (data, done) = ToolRun.result(home, tool, seconds = 90)
        val out = File(data.getStringExtra("INTENT_SUCCESS_VIDEO_PATH")!!)
        assertEquals(out.path, done.intent.getStringExtra("KEY_PATH_VIDEO"))
        // The output lands in Movies/G3Video on external storage.
        assertEquals(File(Environment.getExternalStorageDirectory(), "Movies/G3Video"), out.parentFile)
        val probe = ToolsMedia.probe(out)
        // Both fitted into 160x160: 1 s (silent) then 2 s with its tone.
        assertEquals(160 to 160, probe.width to probe.height)
        // The clips last 1 s and 2 s, so the total must be 3 s within 0.2 s.
        assertTrue("${probe.duration}", Math.abs(probe.duration - 3.0) < 0.2)
        // The audio must also last about 3 s, so the silent first clip has to be covered in the
        // audio track.
        assertTrue("${probe.streams}", Math.abs(probe.durationOf("audio") - 3.0) < 0.2)
        // The source frames brighten by 8 per frame: the first clip ends at Y = 20 + 8*9 = 92 and
        // the second starts at Y = 20. So the mean drops at the join and rises again after it.
        val lumas = ToolsMedia.frameLumas(out)
        // At 24 fps the second clip starts at frame 24, again from the dark first frame.
        assertTrue("$lumas", lumas[23] > lumas[24] + 40 && lumas[30] > lumas[24])
    }
}
