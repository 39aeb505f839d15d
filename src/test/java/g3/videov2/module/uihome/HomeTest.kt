/*
 * Drives the home screen end to end under Robolectric. The tests cover tool tiles routing through
 * the video picker to the tool and on to the save-done screen, recent projects and their deletion,
 * the rate card, the VIP popup against failing billing, the back-press order and the ten-project
 * row. Projects are seeded through saveProject from the AppStart.home callback before home loads,
 * so home reads them on start. Activity launches are observed through the shadow activity's
 * started-activity queue, and results are fed back with receiveResult.
 */
package g3.videov2.module.uihome

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemPhotoData
import g3.version2.saveproject.objectData.VideoData
import g3.videoeditor.AppConfig
import g3.videoeditor.AppStart
import g3.videoeditor.InApp
import g3.videoeditor.activity.DirectSaveDoneActivity
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.popup.PopupBackMenu
import g3.videoeditor.popup.PopupConfirmGoOut
import g3.videoeditor.popup.PopupVip
import g3.videoeditor.util.VideoUtil
import g3.videov2.direct.activity.DirectPickVideoActivity
import g3.videov2.direct.activity.DirectUiHomeActivity
import g3.videov2.direct.activity.tool.*
import g3.videov2.module.uihome.dialog.DeleteDialog
import g3.videov2.module.uihome.view.AllProjectView
import java.io.File
import lib.contentserver.ContentServer
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Each test builds its own home screen through AppStart.home; the class keeps no fields between
 * tests.
 */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /** The content server stands in for the hosts home reads (more apps, templates). */
    @Before fun start() { ContentServer.start() }

    /** Runs the frames the screens still have queued, so none is left for the next test's start. */
    @After fun stop() {
        AppStart.idle(50)
        ContentServer.stop()
    }

    @Test
    fun eachToolTileRoutesPickerToolAndSaveDone() {
        val home = AppStart.home()
        // linkedMapOf keeps insertion order, so the tiles are clicked in the order listed.
        val tiles = linkedMapOf(
            R.id.uiHomeLayoutVideoTrimmer to DirectTrimmerActivity::class.java,
            R.id.uiHomeLayoutVideoJoiner to DirectMergeVideoActivity::class.java,
            R.id.uiHomeLayoutVideoMp3 to DirectConvertVideoToMp3Activity::class.java,
            R.id.uiHomeLayoutCropVideo to DirectCropVideoActivity::class.java,
            R.id.uiHomeLayoutFilterVideo to DirectFilterVideoActivity::class.java,
            R.id.uiHomeLayoutRotateVideo to DirectRotateVideoActivity::class.java,
            R.id.uiHomeLayoutAddAudio to DirectReplaceAudioVideoActivity::class.java,
            R.id.uiHomeLayoutAdjustVideo to DirectAdjustmentVideoActivity::class.java,
            R.id.uiHomeLayoutFormatVideo to DirectFormatVideoActivity::class.java,
            R.id.uiHomeLayoutReverseVideo to DirectReverseVideoActivity::class.java,
            R.id.uiHomeLayoutVideoToGif to DirectConvertVideoToGifActivity::class.java,
            R.id.uiHomeLayoutFastSlow to DirectFASVideoActivity::class.java,
            R.id.uiHomeLayoutSnapVideo to DirectSnapVideoActivity::class.java,
            R.id.uiHomeLayoutRemoveAudio to DirectRemoveAudioVideoActivity::class.java,
        )
        val shadow = shadowOf(home)
        // Two picked paths: the joiner gets both, and every other tool gets only the first.
        val videos = arrayListOf("/sdcard/v1.mp4", "/sdcard/v2.mp4")
        for ((tile, tool) in tiles) {
            home.findViewById<View>(tile).performClick()
            val pick = shadow.nextStartedActivityForResult
            assertEquals(DirectPickVideoActivity::class.java.name, pick.intent.component!!.className)
            val joiner = tool == DirectMergeVideoActivity::class.java
            // The picker is told how many videos to select, 2 for the joiner and 1 otherwise. The
            // default of 0 makes the assert fail if the extra is missing.
            assertEquals(if (joiner) 2 else 1, pick.intent.getIntExtra("KEY_SELECT_TO_VIDEO", 0))
            shadow.receiveResult(pick.intent, Activity.RESULT_OK, Intent().putStringArrayListExtra("KEY_SELECT_TO_VIDEO", videos))
            // The tool is started for a result only after the picker returns.
            val run = shadow.nextStartedActivityForResult
            assertEquals(tool.name, run.intent.component!!.className)
            if (joiner) assertEquals(videos, run.intent.getStringArrayListExtra("INTENT_LIST_VIDEO_PATH"))
            else assertEquals(videos[0], run.intent.getStringExtra("INTENT_VIDEO_PATH"))
            // Snap hands back the frames it saved, every other tool one file
            val frames = arrayListOf("/sdcard/f1.jpg", "/sdcard/f2.jpg")
            val result = if (tool == DirectSnapVideoActivity::class.java) Intent().putStringArrayListExtra("INTENT_SUCCESS_PHOTOS_PATH", frames)
            else Intent().putExtra("INTENT_SUCCESS_VIDEO_PATH", "/sdcard/out.mp4")
            shadow.receiveResult(run.intent, Activity.RESULT_OK, result)
            // The save-done screen is started plainly, not for a result.
            val done = shadow.nextStartedActivity
            assertEquals(DirectSaveDoneActivity::class.java.name, done.component!!.className)
            if (tool == DirectSnapVideoActivity::class.java) assertEquals(frames, done.getStringArrayListExtra("KEY_PATH_PHOTO"))
            else assertEquals("/sdcard/out.mp4", done.getStringExtra("KEY_PATH_VIDEO"))
        }
        // a tool left without a result opens nothing
        home.findViewById<View>(R.id.uiHomeLayoutCropVideo).performClick()
        val pick = shadow.nextStartedActivityForResult
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, Intent().putStringArrayListExtra("KEY_SELECT_TO_VIDEO", videos))
        val crop = shadow.nextStartedActivityForResult
        // The queue is cleared so the null check below sees only what the cancelled result starts.
        shadow.clearNextStartedActivities()
        // A cancelled result with null data opens nothing.
        shadow.receiveResult(crop.intent, Activity.RESULT_CANCELED, null)
        assertNull(shadow.nextStartedActivity)
        shadow.clearNextStartedActivities()
        // The resize tile starts no activity at all.
        home.findViewById<View>(R.id.uiHomeLayoutResizeVideo).performClick()
        assertNull(shadow.nextStartedActivity)
    }

    /** Saves a project as the editor does: its VideoData through ManagerData, and its folder. */
    private fun saveProject(activity: Activity, key: String, name: String, clips: List<String>): File {
        val data = VideoData()
        data.keyProjectCurrent = key
        data.nameVideo = name
        data.durationVideo = 5000
        // Saving the projects one after another at the current time gives them their recency order
        // in the lists.
        data.timeLastUpdate = System.currentTimeMillis()
        // Each clip path becomes an ItemPhotoData. Opening the project sends these paths back as
        // KEY_LIST_PATH_FILE.
        for (path in clips) data.editor.listItemPhotoData.add(ItemPhotoData().apply { pathBitmap = path })
        ManagerData(activity).saveVideoData(data, key)
        // The folder and its cover file exist on disk, so deletion can be checked by whether the
        // folder still exists.
        return File(VideoUtil.getPathFolder(key)).apply { mkdirs(); File(this, "CoverProject.jpg").writeText("x") }
    }

    private fun titles(list: RecyclerView): List<String> {
        // measure(0, 0) gives both sides an UNSPECIFIED spec, and the 2000x2000 layout binds the
        // holders. The !! fails if a row is still unbound.
        list.measure(0, 0); list.layout(0, 0, 2000, 2000)
        return (0 until list.adapter!!.itemCount).map {
            list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.txtTitleProject).text.toString()
        }
    }

    @Test
    fun recentProjectsNewestFirstOpenAndDeleteFromViewAll() {
        val folders = HashMap<String, File>()
        // The flag makes the seeding run only once, however many times the callback fires.
        var saved = false
        val home = AppStart.home { activity ->
            if (!saved) {
                saved = true
                AppConfig.initFolder(activity)
                folders["p1"] = saveProject(activity, "p1", "First", listOf("/sdcard/1.jpg"))
                folders["p2"] = saveProject(activity, "p2", "Second", listOf("/sdcard/2.jpg", "/sdcard/3.jpg"))
                folders["p3"] = saveProject(activity, "p3", "Third", listOf("/sdcard/4.jpg"))
            }
        }
        val row = home.findViewById<RecyclerView>(R.id.rcViewProjectHome)
        assertEquals(listOf("Third", "Second", "First"), titles(row))

        // Position 1 is "Second", so the editor opens with key p2 and its two clips.
        row.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        AppStart.idle()
        val editor = shadowOf(home).nextStartedActivity
        assertEquals(MainEditorActivity::class.java.name, editor.component!!.className)
        assertEquals("p2", editor.getStringExtra("KEY_PROJECT"))
        assertEquals(arrayListOf("/sdcard/2.jpg", "/sdcard/3.jpg"), editor.getStringArrayListExtra("KEY_LIST_PATH_FILE"))

        home.findViewById<View>(R.id.btnViewAllProject).performClick()
        val all = home.findViewById<AllProjectView>(R.id.allProjectView)
        assertTrue(all.isShow())
        val list = all.findViewById<RecyclerView>(R.id.rcViewAllProject)
        assertEquals(listOf("Third", "Second", "First"), titles(list))
        // The long press selects "Third" and starts selection mode. Tapping position 2 then adds
        // "First", making the count 2.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        titles(list)
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        AppStart.idle(200)
        assertEquals("2", home.findViewById<TextView>(R.id.uiHomeBottomTvSizeSelected).text.toString())

        home.findViewById<View>(R.id.uiHomeBottomBtnDelete).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is DeleteDialog && dialog.isShowing)
        // a confirm within a second (wall clock) of the last one, or of the screen opening, is ignored
        Thread.sleep(maxOf(0L, home.time + 1100 - System.currentTimeMillis()))
        dialog.findViewById<View>(R.id.txtApplyProject).performClick()
        // Reads the cached key list anew on each call, because the deletion finishes in the
        // background.
        val keys = { ManagerData(home).getManagerListKeyProjectFromCache()!!.listKeyProject }
        val end = System.currentTimeMillis() + 30_000
        // Polls for up to 30 s until only one project key is left.
        while (keys().size != 1 && System.currentTimeMillis() < end) { Thread.sleep(20); AppStart.idle() }
        AppStart.idle(200)
        assertEquals(listOf("p2"), keys())
        // Deletion removes both the saved VideoData and the project folders of the selected
        // projects, and it refreshes the home row.
        assertNull(ManagerData(home).getVideoData("p3"))
        assertFalse(folders["p3"]!!.exists())
        assertFalse(folders["p1"]!!.exists())
        assertTrue(folders["p2"]!!.exists())
        assertEquals(listOf("Second"), titles(row))
        assertEquals(View.GONE, home.findViewById<View>(R.id.uiHomeLayoutLoading).visibility)
    }

    @Test
    fun rateCardConfirmsThenOpensStorePage() {
        val home = AppStart.home()
        shadowOf(home).clearNextStartedActivities()
        home.findViewById<View>(R.id.uiHomeRelativeLayoutRateApp).performClick()
        AppStart.idle()
        // The rate card asks first. Closing the popup starts nothing.
        var confirm = ShadowDialog.getLatestDialog() as PopupConfirmGoOut
        confirm.findViewById<View>(g3.videoeditor.R.id.btnClosePopupConfirmGoOut).performClick()
        assertFalse(confirm.isShowing)
        assertNull(shadowOf(home).nextStartedActivity)

        home.findViewById<View>(R.id.uiHomeRelativeLayoutRateApp).performClick()
        AppStart.idle()
        confirm = ShadowDialog.getLatestDialog() as PopupConfirmGoOut
        confirm.findViewById<View>(g3.videoeditor.R.id.btnApplyPopupConfirmGoOut).performClick()
        val store = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // Confirming opens the store page for this app's package.
        assertEquals("market://details?id=" + home.packageName, store.dataString)
    }

    @Test
    fun vipPopupAgainstUnpaidBillingClosesWithMessage() {
        val home = AppStart.home()
        home.findViewById<View>(R.id.uiHomeImgVip).performClick()
        val vip = ShadowDialog.getLatestDialog() as PopupVip
        assertTrue(vip.isShowing)
        // Idling lets the billing connection fail, which closes the popup and shows the failure
        // toast.
        AppStart.idle()
        assertFalse(vip.isShowing)
        assertEquals(home.getString(g3.videoeditor.R.string.message_connect_inapp_fail), ShadowToast.getTextOfLatestToast())

        // The toast is reset so the next assert sees only the toast from the second attempt.
        ShadowToast.reset()
        home.findViewById<View>(R.id.uiHomeLayoutBuyVip).performClick()
        // The buy-VIP layout shows the same popup instance again.
        assertTrue(vip.isShowing)
        vip.findViewById<View>(g3.videoeditor.R.id.btnTrialFree7Day).performClick()
        AppStart.idle()
        assertFalse(vip.isShowing)
        assertEquals(home.getString(g3.videoeditor.R.string.message_connect_inapp_fail), ShadowToast.getTextOfLatestToast())
        // A failed purchase attempt leaves the user without VIP.
        assertFalse(InApp.isVip)
    }

    @Test
    fun backClosesSelectionListSearchAndTabsThenAsksToExit() {
        val home = AppStart.home { activity ->
            if (activity !is DirectUiHomeActivity) {
                AppConfig.initFolder(activity)
                saveProject(activity, "p1", "First", listOf("/sdcard/1.jpg"))
                saveProject(activity, "p2", "Second", listOf("/sdcard/2.jpg"))
            }
        }
        val all = home.findViewById<AllProjectView>(R.id.allProjectView)
        val deleteBar = home.findViewById<View>(R.id.uiHomeBottomLayoutDelete)
        home.findViewById<View>(R.id.btnViewAllProject).performClick()
        val list = all.findViewById<RecyclerView>(R.id.rcViewAllProject)
        titles(list)
        // The long press on a project opens the delete bar.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        AppStart.idle(200)
        assertEquals(View.VISIBLE, deleteBar.visibility)

        // The first back press only ends selection: the bar and pick-all hide, and the selection
        // list empties, while the full list stays open.
        home.onBackPressed(); AppStart.idle(200)
        assertEquals(View.GONE, deleteBar.visibility)
        assertEquals(View.GONE, all.findViewById<View>(R.id.galleryFrgVideoLayoutPickAll).visibility)
        assertTrue(all.mListVideoDelete.isEmpty())
        assertTrue(all.isShow())
        // The second back press closes the full project list.
        home.onBackPressed(); AppStart.idle(200)
        assertFalse(all.isShow())

        home.findViewById<View>(R.id.llTemplateBottom).performClick()
        AppStart.idle()
        assertEquals("TAB_TEMPLATE", home.mTabSelect)
        val search = home.templateView!!.searchTemplate!!
        home.findViewById<View>(R.id.rlSearchTmp).performClick()
        AppStart.idle()
        assertTrue(search.isShow())
        // Back closes the template search but stays on the template tab. The next back press
        // returns to the home tab.
        home.onBackPressed(); AppStart.idle()
        assertFalse(search.isShow())
        assertEquals("TAB_TEMPLATE", home.mTabSelect)
        home.onBackPressed(); AppStart.idle()
        assertEquals("TAB_HOME", home.mTabSelect)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.uiHomeMenuRootLayout).visibility)

        // On the home tab with nothing open, back shows the exit popup. "No" keeps the activity
        // running, and "Yes" finishes it.
        home.onBackPressed(); AppStart.idle()
        var exit = ShadowDialog.getLatestDialog() as PopupBackMenu
        assertTrue(exit.isShowing)
        exit.findViewById<View>(g3.videoeditor.R.id.btnNoPopupBackMenu).performClick()
        assertFalse(exit.isShowing)
        assertFalse(home.isFinishing)
        home.onBackPressed(); AppStart.idle()
        exit = ShadowDialog.getLatestDialog() as PopupBackMenu
        exit.findViewById<View>(g3.videoeditor.R.id.btnYesPopupBackMenu).performClick()
        assertTrue(home.isFinishing)
    }

    @Test
    fun rowShowsTenProjectsAndAMoreCellThatOpensTheFullList() {
        val home = AppStart.home { activity ->
            if (activity !is DirectUiHomeActivity) {
                AppConfig.initFolder(activity)
                // Twelve projects with clips, saved oldest to newest as P1 to P12.
                for (i in 1..12) saveProject(activity, "k$i", "P$i", listOf("/sdcard/$i.jpg"))
                // a key whose project has no clips is left out of the lists
                saveProject(activity, "empty", "Empty", listOf())
            }
        }
        val row = home.findViewById<RecyclerView>(R.id.rcViewProjectHome)
        val shown = titles(row)
        // The row shows ten project cells plus one "more" cell.
        assertEquals(11, shown.size)
        assertEquals((12 downTo 3).map { "P$it" }, shown.take(10))
        // The "more" cell at position 10 hides its title view.
        assertEquals(View.GONE, row.findViewHolderForAdapterPosition(10)!!.itemView.findViewById<View>(R.id.txtTitleProject).visibility)

        val all = home.findViewById<AllProjectView>(R.id.allProjectView)
        assertFalse(all.isShow())
        shadowOf(home).clearNextStartedActivities()
        // Tapping the "more" cell opens the full list in place without starting an activity. That
        // list shows all twelve projects, newest first, and leaves out the empty one.
        row.findViewHolderForAdapterPosition(10)!!.itemView.performClick()
        assertTrue(all.isShow())
        assertNull(shadowOf(home).nextStartedActivity)
        assertEquals((12 downTo 1).map { "P$it" }, titles(all.findViewById(R.id.rcViewAllProject)))
    }
}
