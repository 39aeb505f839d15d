/*
 * Drives the save-done screen under Robolectric through each way it is opened: from a menu with
 * one result file, from the main editor, and with a list of snap photos. Each test writes result
 * files with output, opens home, starts the screen through one of its static starters, takes the
 * live activity with AppStart.follow, and idles so previews settle. Assertions then read views,
 * shown dialogs and the shadow's queue of started intents. Tests clear or drain that queue in
 * order, so each check sees only the intent its own click produced.
 */
package g3.videov2.module.uihome

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.view.View
import android.webkit.MimeTypeMap
import androidx.viewpager2.widget.ViewPager2
import g3.videov2.module.uihome.autoimageslider.SliderView
import android.widget.TextView
import g3.videoeditor.AppStart
import g3.videoeditor.activity.DirectSaveDoneActivity
import g3.videoeditor.popup.PopupBackSaveDone
import g3.videoeditor.popup.PopupConfirmGoOut
import g3.videoeditor.popup.PopupRate
import g3.videov2.direct.activity.DirectPickVideoActivity
import g3.videov2.direct.activity.DirectUiHomeActivity
import g3.videov2.direct.activity.tool.DirectMergeVideoActivity
import g3.videov2.direct.activity.tool.DirectSnapVideoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import lib.contentserver.ContentServer
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File

/** The save-done screen a finished tool (or the editor, or the gallery) opens. */
@RunWith(RobolectricTestRunner::class)
class SaveDoneTest {
    /** The content server stands in for the hosts home reads (more apps, templates). */
    @Before fun start() { ContentServer.start() }

    /** Runs the frames the screens still have queued, so none is left for the next test's start. */
    @After fun stop() {
        AppStart.idle(50)
        // The server is stopped only after the idle, so work run by that idle can still reach it.
        ContentServer.stop()
    }


    /**
     * Writes a 64-byte file of zeros under the app's external files directory and returns its
     * absolute path. The bytes are not real media, so for .mp4 names the media player shadow is
     * also told the file is a 3000 ms clip with no preparation delay, letting the video preview
     * prepare.
     */
    private fun output(name: String): String {
        val file = File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name).apply { writeBytes(ByteArray(64)) }
        if (name.endsWith(".mp4")) {
            // The info is registered under a Uri parsed from the plain absolute path, so it only
            // matches when the player is handed that same path form.
            val source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(file.absolutePath))
            ShadowMediaPlayer.addMediaInfo(source, ShadowMediaPlayer.MediaInfo(3000, 0))
        }
        return file.absolutePath
    }

    /** Home, then the save-done screen opened by [open] as the program opens it, its preview set up. */
    private fun saveDone(open: (DirectUiHomeActivity) -> Unit): DirectSaveDoneActivity {
        val home = AppStart.home()
        // Drops the starts made while home came up, so the next intent left on home's shadow is
        // the one open triggers.
        shadowOf(home).clearNextStartedActivities()
        open(home)
        val done = AppStart.follow(home, DirectSaveDoneActivity::class.java)
        // Lets the screen's queued work, including the preview set-up, run before the caller
        // asserts on it.
        AppStart.idle(1000)
        return done
    }

    /**
     * Fails with an exception rather than returning empty text when the id is not in the
     * activity's layout.
     */
    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Returns performClick's result, which every caller here ignores.
     */
    private fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    /**
     * Covers a menu-opened .mp4 result: success text, shown path, a visible video preview and a
     * hidden editor-only back button; then the rate popup, the share chooser, the social buttons,
     * the rate row and the back press.
     */
    @Test
    fun videoResultIsShownSharedAndRated() {
        val path = output("result.mp4")
        val done = saveDone { DirectSaveDoneActivity.startActivitySaveDoneFromMenu(it, path) }
        assertEquals(done.getString(R.string.ui_save_video_exported_successfully), text(done, R.id.uiSaveDoneTvSuccessfully))
        assertEquals(path, text(done, R.id.uiSaveDoneTvPathSave))
        assertEquals(View.VISIBLE, done.findViewById<View>(R.id.uiSaveDoneVideoView).visibility)
        // Hidden here because the screen came from the menu; fromTheEditorBackAsksThenGoesHome
        // checks the shown case.
        assertEquals(View.GONE, done.findViewById<View>(R.id.btnBackSaveDone).visibility)

        // the first result offers the rate popup; rating goes through the confirm to the store
        val rate = ShadowDialog.getLatestDialog() as PopupRate
        rate.findViewById<View>(g3.videoeditor.R.id.btnRatePopupRate).performClick()
        // Lets the confirm popup show so it is the latest dialog when it is fetched.
        AppStart.idle()
        (ShadowDialog.getLatestDialog() as PopupConfirmGoOut).findViewById<View>(g3.videoeditor.R.id.btnApplyPopupConfirmGoOut).performClick()
        // Confirming leaves the app for the store page of the app's own package.
        assertEquals("market://details?id=" + done.packageName, shadowOf(done).nextStartedActivity.dataString)

        // Registers the mp4 MIME type and a share activity that accepts ACTION_SEND of video/mp4
        // in the default category, so the shadow package manager has a target for the file.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4")
        val sharer = ComponentName("com.example.share", "com.example.share.Share")
        shadowOf(done.packageManager).addActivityIfNotPresent(sharer)
        shadowOf(done.packageManager).addIntentFilterForActivity(sharer, IntentFilter(Intent.ACTION_SEND, "video/mp4").apply { addCategory(Intent.CATEGORY_DEFAULT) })
        click(done, R.id.btnShareMore)
        // The share button wraps an ACTION_SEND in a chooser; the inner intent carries a file Uri
        // built from the same path.
        val chooser = shadowOf(done).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Uri.fromFile(File(path)), share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))

        // the social buttons send the same file to their own apps
        for ((button, app) in listOf(
            R.id.btnShareFacebook to "com.facebook.katana",
            R.id.btnShareInstagram to "com.instagram.android",
            R.id.btnShareTwitter to "com.twitter.android",
            R.id.btnSharePinterest to "com.pinterest",
            R.id.btnShareMessage to "com.facebook.orca",
        )) {
            // Each started intent holds its send in EXTRA_INTENT; the inner send is pinned to the
            // button's package and carries the same file Uri as the share button.
            click(done, button)
            val sent = shadowOf(done).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SEND, sent.action)
            assertEquals(app, sent.`package`)
            assertEquals(Uri.fromFile(File(path)), sent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        }

        // The rate row on the screen goes through the same confirm popup and ends at the same
        // store link as the rate dialog.
        click(done, R.id.uiHomeRelativeLayoutRateAppSave)
        AppStart.idle()
        (ShadowDialog.getLatestDialog() as PopupConfirmGoOut).findViewById<View>(g3.videoeditor.R.id.btnApplyPopupConfirmGoOut).performClick()
        assertEquals("market://details?id=" + done.packageName, shadowOf(done).nextStartedActivity.dataString)

        // No back popup exists for a menu-opened screen, so the back press finishes it at once.
        done.onBackPressed()
        assertTrue(done.isFinishing)
    }

    /**
     * Opens the screen nine times with the same file. The popup shows on open 1 and is cancelled,
     * stays away on opens 2 to 4, shows on open 5 and is rated, then never shows again through
     * open 9.
     */
    @Test
    fun ratePopupComesEveryFourthResultUntilTheUserRates() {
        val path = output("result.mp4")
        val home = AppStart.home()
        val offered = (1..9).filter { n ->
            shadowOf(home).clearNextStartedActivities()
            DirectSaveDoneActivity.startActivitySaveDoneFromMenu(home, path)
            val done = AppStart.follow(home, DirectSaveDoneActivity::class.java)
            AppStart.idle(1000)
            // Looks for a rate popup that is still showing; popups from earlier opens were
            // dismissed, so only this open's popup can match.
            val rate = ShadowDialog.getShownDialogs().filterIsInstance<PopupRate>().firstOrNull { it.isShowing }
            // the first offer is turned down, the second one taken
            rate?.findViewById<View>(if (n == 1) g3.videoeditor.R.id.btnCancelPopupRate else g3.videoeditor.R.id.btnRatePopupRate)?.performClick()
            // Dismisses every dialog and finishes the screen, so the next open starts with nothing
            // showing.
            ShadowDialog.getShownDialogs().forEach { it.dismiss() }
            done.finish()
            rate != null
        }
        // Yields [1, 5] when the popup comes every fourth result after a refusal and stops once
        // the user has rated.
        assertEquals(listOf(1, 5), offered)
    }

    @Test
    fun snapPhotosAreShownAsAPagedList() {
        val photos = arrayListOf(output("a.jpg"), output("b.jpg"), output("c.jpg"))
        val done = saveDone { DirectSaveDoneActivity.startActivitySaveDoneWithPhoto(it, photos, 2) }
        assertEquals(done.getString(R.string.ui_save_photo_exported_successfully), text(done, R.id.uiSaveDoneTvSuccessfully))
        assertEquals(View.VISIBLE, done.findViewById<View>(R.id.uiSaveDoneLayoutPhotoPreview).visibility)
        // The slider's first child is its ViewPager2, read here for the page count and the current
        // page.
        val pager = done.findViewById<SliderView>(R.id.uiSaveDoneImageSlider).getChildAt(0) as ViewPager2
        assertEquals(3, pager.adapter!!.itemCount)
        // the slider turns its pages by itself; the label, the path and the file to share follow it
        for (turn in 0 until 3) {
            val page = pager.currentItem
            // The label is the 1-based page over the total; page 0 shows "1/3".
            assertEquals("${page + 1}/3", text(done, R.id.uiSaveDoneTvCurrentPhoto))
            assertEquals(photos[page], text(done, R.id.uiSaveDoneTvPathSave))
            // The file to share follows the shown page, not the first photo.
            assertEquals(photos[page], done.mPathShare)
            // 2000 is enough idle time for one automatic turn of the slider.
            AppStart.idle(2000)
            // The turn wraps around: from page 2 it goes back to 0, since (2 + 1) % 3 = 0.
            assertEquals((page + 1) % 3, pager.currentItem)
        }
    }

    /**
     * Checks that a gif and an mp3 each get their own preview view and success message, and that
     * the video view stays gone for both.
     */
    @Test
    fun eachKindOfResultGetsItsPreview() {
        val home = AppStart.home()
        for ((name, shown, message) in listOf(
            Triple("clip.gif", R.id.uiSaveDoneImgGif, R.string.ui_save_gif_exported_successfully),
            Triple("song.mp3", R.id.uiSaveDoneImgMusic, R.string.ui_save_mp3_exported_successfully),
        )) {
            val path = output(name)
            // Cleared on every pass, so follow takes this pass's save-done and not the one before.
            shadowOf(home).clearNextStartedActivities()
            DirectSaveDoneActivity.startActivitySaveDoneFromMenu(home, path)
            val done = AppStart.follow(home, DirectSaveDoneActivity::class.java)
            AppStart.idle(1000)
            assertEquals(View.VISIBLE, done.findViewById<View>(shown).visibility)
            assertEquals(done.getString(message), text(done, R.id.uiSaveDoneTvSuccessfully))
            assertEquals(View.GONE, done.findViewById<View>(R.id.uiSaveDoneVideoView).visibility)
        }
    }

    /**
     * When opened from the editor, the back button is shown and asks through a popup; the popup's
     * home choice restarts home in a new, cleared task.
     */
    @Test
    fun fromTheEditorBackAsksThenGoesHome() {
        val path = output("project.mp4")
        val done = saveDone { DirectSaveDoneActivity.startActivitySaveDoneFromMainEditor(it, path) }
        assertEquals(View.VISIBLE, done.findViewById<View>(R.id.btnBackSaveDone).visibility)
        click(done, R.id.btnBackSaveDone)
        AppStart.idle()
        val back = ShadowDialog.getLatestDialog() as PopupBackSaveDone
        assertTrue(back.isShowing)
        // The click alone does not finish the screen; only a choice in the popup does.
        assertFalse(done.isFinishing)
        back.findViewById<View>(g3.videoeditor.R.id.btnHomePopupBackSaveDone).performClick()
        val home = shadowOf(done).nextStartedActivity
        assertEquals(DirectUiHomeActivity::class.java.name, home.component!!.className)
        // Equality means exactly NEW_TASK and CLEAR_TASK are set, and no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, home.flags)
        // The default is true, so this passes only when the extra is present and false.
        assertFalse(home.getBooleanExtra("KEY_SELECT_TEMPLATE", true))
        assertTrue(done.isFinishing)
    }

    /**
     * The home button and the trending-template row each finish the screen and open home, on a
     * different tab read from mTabSelect.
     */
    @Test
    fun homeAndTrendingTemplateButtonsReturnHome() {
        val path = output("result.mp4")
        var done = saveDone { DirectSaveDoneActivity.startActivitySaveDoneFromMenu(it, path) }
        click(done, R.id.btnHomeSaveDone)
        assertTrue(done.isFinishing)
        assertEquals("TAB_HOME", AppStart.follow(done, DirectUiHomeActivity::class.java).mTabSelect)

        // A fresh screen is needed because the first one has finished.
        done = saveDone { DirectSaveDoneActivity.startActivitySaveDoneFromMenu(it, path) }
        click(done, R.id.uiHomeLayoutTmpTrending)
        assertTrue(done.isFinishing)
        assertEquals("TAB_TEMPLATE", AppStart.follow(done, DirectUiHomeActivity::class.java).mTabSelect)
    }

    /**
     * Each tool first opens the picker for a result, then starts the tool for a result; on
     * success, the tool's output goes to the next screen.
     */
    @Test
    fun anotherToolRunsFromTheResultScreen() {
        val path = output("result.mp4")
        val done = saveDone { DirectSaveDoneActivity.startActivitySaveDoneFromMenu(it, path) }
        val shadow = shadowOf(done)
        shadow.clearNextStartedActivities()
        val videos = arrayListOf(output("x.mp4"), output("y.mp4"))

        click(done, R.id.uiHomeLayoutVideoJoiner)
        val pick = shadow.nextStartedActivityForResult
        assertEquals(DirectPickVideoActivity::class.java.name, pick.intent.component!!.className)
        assertEquals(2, pick.intent.getIntExtra("KEY_SELECT_TO_VIDEO", 0))
        // Hands the picker's paths back under the same key the request used, as the activity's
        // result.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, Intent().putStringArrayListExtra("KEY_SELECT_TO_VIDEO", videos))
        val tool = shadow.nextStartedActivityForResult
        assertEquals(DirectMergeVideoActivity::class.java.name, tool.intent.component!!.className)
        assertEquals(videos, tool.intent.getStringArrayListExtra("INTENT_LIST_VIDEO_PATH"))
        shadow.receiveResult(tool.intent, Activity.RESULT_OK, Intent().putExtra("INTENT_SUCCESS_VIDEO_PATH", videos[0]))
        // A merge success starts a plain activity, not one for a result, with the merged path
        // under KEY_PATH_VIDEO.
        assertEquals(videos[0], shadow.nextStartedActivity.getStringExtra("KEY_PATH_VIDEO"))

        click(done, R.id.uiHomeLayoutSnapVideo)
        val snapPick = shadow.nextStartedActivityForResult
        assertEquals(1, snapPick.intent.getIntExtra("KEY_SELECT_TO_VIDEO", 0))
        shadow.receiveResult(snapPick.intent, Activity.RESULT_OK, Intent().putStringArrayListExtra("KEY_SELECT_TO_VIDEO", videos))
        val snap = shadow.nextStartedActivityForResult
        assertEquals(DirectSnapVideoActivity::class.java.name, snap.intent.component!!.className)
        // Only the first picked path reaches snap, even though two came back.
        assertEquals(videos[0], snap.intent.getStringExtra("INTENT_VIDEO_PATH"))
        val frames = arrayListOf(output("f1.jpg"), output("f2.jpg"))
        shadow.receiveResult(snap.intent, Activity.RESULT_OK, Intent().putStringArrayListExtra("INTENT_SUCCESS_PHOTOS_PATH", frames))
        // Snap frames reopen the save-done screen itself, now carrying the photo list.
        val photos = shadow.nextStartedActivity
        assertEquals(DirectSaveDoneActivity::class.java.name, photos.component!!.className)
        assertEquals(frames, photos.getStringArrayListExtra("KEY_PATH_PHOTO"))

        click(done, R.id.uiHomeLayoutVideoMp3)
        val cancelled = shadow.nextStartedActivityForResult
        // Cleared before the cancel is delivered, so the null check sees only what the cancel
        // starts; a cancelled pick starts nothing.
        shadow.clearNextStartedActivities()
        shadow.receiveResult(cancelled.intent, Activity.RESULT_CANCELED, null)
        assertNull(shadow.nextStartedActivity)
    }
}
