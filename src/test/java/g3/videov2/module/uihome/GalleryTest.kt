/*
 * Checks the home gallery tab against fake output files: names, folders, ages and media durations
 * are seeded into the app's video, music and photo folders before home loads. Each test opens the
 * tab, forces every page's RecyclerView to lay out at a fixed size, and reads item names or counts
 * from the bound holders. The tests cover listing by kind and age, what taps open, multi-select
 * deletion and its toast, and the storage-permission request that comes before the tab opens. A
 * content server runs around each test.
 */
package g3.videov2.module.uihome

import android.Manifest
import android.app.Activity
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import g3.videoeditor.AppConfig
import g3.videoeditor.AppStart
import g3.videoeditor.activity.DirectSaveDoneActivity
import g3.videov2.direct.activity.DirectUiHomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import lib.contentserver.ContentServer
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File

/** The gallery tab: the app's own outputs, listed after the storage check, opened and deleted. */
@RunWith(RobolectricTestRunner::class)
class GalleryTest {
    /** The content server stands in for the hosts home reads (more apps, templates). */
    @Before fun start() { ContentServer.start() }

    /** Runs the frames the screens still have queued, so none is left for the next test's start. */
    @After fun stop() {
        AppStart.idle(50)
        ContentServer.stop()
    }

    /**
     * Granting the legacy storage permission together with the per-media read permissions covers
     * whichever set the SDK under test checks.
     */
    private val storage = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)

    /** An output file [age] seconds old; media get the duration [ms] the metadata reader reports. */
    private fun output(folder: String, name: String, age: Int, ms: Long = 0): File {
        // The file holds 64 zero bytes and is not playable media. The tests rely only on its name,
        // folder, age and registered duration.
        val file = File(folder, name).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(64)) }
        // Ages set the list order. For example, new.mp4 (10 s old) must list before old.mp4 (300 s
        // old).
        file.setLastModified(System.currentTimeMillis() - age * 1000L)
        // With ms at 0 no duration is registered, which is how broken.mp4 ends up missing from the
        // video list.
        if (ms > 0) {
            val context = RuntimeEnvironment.getApplication()
            val key = MediaMetadataRetriever.METADATA_KEY_DURATION
            // The duration is registered under both a Uri data source and a path data source, so
            // the shadow retriever answers whichever way the gallery opens the file.
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context, Uri.parse(file.absolutePath)), key, "$ms")
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(file.absolutePath), key, "$ms")
        }
        return file
    }

    /**
     * Keyed by file name, so tests can check later which files deletion removed.
     */
    private val files = HashMap<String, File>()

    /**
     * The tests call this from the AppStart.home callback for activities other than the home
     * screen. initFolder must run first, because the fullPath folder values used below come from
     * it.
     */
    private fun makeOutputs(activity: Activity) {
        AppConfig.initFolder(activity)
        val video = AppConfig.fullPathFolderGalleryApp
        files["old.mp4"] = output(video, "old.mp4", 300, 4000)
        files["new.mp4"] = output(video, "new.mp4", 10, 2000)
        files["broken.mp4"] = output(video, "broken.mp4", 5)
        // The GIF sits in the video folder yet is expected on the GIF page, not in the video list.
        files["clip.gif"] = output(video, "clip.gif", 20)
        files["song.mp3"] = output(AppConfig.fullPathFolderGalleryAppMusic, "song.mp3", 30, 61000)
        files["pic.jpg"] = output(AppConfig.fullPathFolderGalleryAppPhoto, "pic.jpg", 40)
        files["pic.png"] = output(AppConfig.fullPathFolderGalleryAppPhoto, "pic.png", 50)
        // A text file in the photo folder, which the photo page does not count.
        files["note.txt"] = output(AppConfig.fullPathFolderGalleryAppPhoto, "note.txt", 60)
    }

    /**
     * Taps the gallery entry in the bottom bar. The pager's adapter is set only after loading
     * finishes, so the test polls for up to 30 s, running the main looper and sleeping between
     * checks.
     */
    private fun openGallery(home: DirectUiHomeActivity): ViewPager {
        home.findViewById<View>(R.id.llGalleryBottom).performClick()
        val pager = home.findViewById<ViewPager>(R.id.galleryViewPager)
        val end = System.currentTimeMillis() + 30_000
        while (pager.adapter == null && System.currentTimeMillis() < end) { AppStart.idle(50); Thread.sleep(20) }
        AppStart.idle()
        return pager
    }

    /**
     * Without this exact 1080x4000 measure and layout, holders would not be bound and
     * findViewHolderForAdapterPosition would return null.
     */
    private fun page(home: DirectUiHomeActivity, id: Int): RecyclerView {
        val list = home.findViewById<RecyclerView>(id)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return list
    }

    /**
     * mapNotNull and takeIf drop positions with no bound holder, no name view or an empty name, so
     * only named rows are compared.
     */
    private fun names(list: RecyclerView, nameId: Int) = (0 until list.adapter!!.itemCount).mapNotNull {
        list.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<TextView>(nameId)?.text?.toString()?.takeIf { n -> n.isNotEmpty() }
    }

    @Test
    fun outputsAreListedByKindNewestFirstAndOpenTheSaveDoneScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*storage)
        val home = AppStart.home { if (it !is DirectUiHomeActivity) makeOutputs(it) }
        // Clears activities started during startup, so later nextStartedActivity calls see only
        // what the taps launch.
        shadowOf(home).clearNextStartedActivities()
        val pager = openGallery(home)
        assertEquals("TAB_GALLERY", home.mTabSelect)
        // The tab has four pages: video, music, GIF and photo.
        assertEquals(4, pager.adapter!!.count)

        val videos = page(home, R.id.galleryFrgVideoRv)
        // Newest first, with broken.mp4 left out because it has no duration.
        assertEquals(listOf("new.mp4", "old.mp4"), names(videos, R.id.galleryItemVideoTvName))
        assertEquals(listOf("song.mp3"), names(page(home, R.id.galleryFrgMusicRv), R.id.galleryItemMusicTvName))
        assertEquals(1, page(home, R.id.galleryFrgGifRv).adapter!!.itemCount)
        // Only pic.jpg and pic.png count; note.txt is excluded.
        assertEquals(2, page(home, R.id.galleryFrgPhotoRv).adapter!!.itemCount)

        // Position 0 is new.mp4, so tapping it opens DirectSaveDoneActivity with that file's path.
        videos.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.galleryItemVideoLayoutItem).performClick()
        AppStart.idle(200)
        val done = shadowOf(home).nextStartedActivity
        assertEquals(DirectSaveDoneActivity::class.java.name, done.component!!.className)
        assertEquals(files["new.mp4"]!!.absolutePath, done.getStringExtra("KEY_PATH_VIDEO"))

        val photos = page(home, R.id.galleryFrgPhotoRv)
        photos.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.galleryItemPhotoLayoutItem).performClick()
        AppStart.idle(200)
        // Photo position 0 is pic.jpg, which at 40 s is newer than pic.png at 50 s. Photos open
        // with a one-item path list.
        val photo = shadowOf(home).nextStartedActivity
        assertEquals(arrayListOf(files["pic.jpg"]!!.absolutePath), photo.getStringArrayListExtra("KEY_PATH_PHOTO"))
    }

    @Test
    fun selectedOutputsAreDeletedAndWhatCouldNotBeIsReported() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*storage)
        val home = AppStart.home { if (it !is DirectUiHomeActivity) makeOutputs(it) }
        openGallery(home)
        val videos = page(home, R.id.galleryFrgVideoRv)
        // Looks up the holder again on each call, because the selection mode re-binds rows after
        // the relayout.
        val item = { pos: Int -> videos.findViewHolderForAdapterPosition(pos)!!.itemView.findViewById<View>(R.id.galleryItemVideoLayoutItem) }
        // The long press starts selection mode with the first item selected, and a tap on another
        // item adds it to the selection.
        item(0).performLongClick()
        page(home, R.id.galleryFrgVideoRv)
        item(2).performClick()
        AppStart.idle(200)
        assertEquals("2", home.findViewById<TextView>(R.id.uiHomeBottomTvSizeSelected).text.toString())
        home.findViewById<View>(R.id.uiHomeBottomBtnDelete).performClick()
        AppStart.idle(200)
        // Both listed videos are gone from disk, while the music page's file is untouched.
        assertFalse(files["new.mp4"]!!.exists())
        assertFalse(files["old.mp4"]!!.exists())
        assertTrue(files["song.mp3"]!!.exists())
        assertEquals(home.getString(R.string.ui_gallery_string_delete_succses), ShadowToast.getTextOfLatestToast())
        // With its two videos deleted, the video page shows its empty layout, and the delete bar
        // closes.
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.galleryFrgVideoLayoutEmpty).visibility)
        assertEquals(View.GONE, home.findViewById<View>(R.id.uiHomeBottomLayoutDelete).visibility)

        // "Pick all" on the photos, one of them gone meanwhile: the toast tells both counts.
        val photos = page(home, R.id.galleryFrgPhotoRv)
        photos.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.galleryItemPhotoLayoutItem).performLongClick()
        AppStart.idle()
        home.findViewById<View>(R.id.galleryFrgPhotoLayoutPickAll).performClick()
        assertEquals("2", home.findViewById<TextView>(R.id.uiHomeBottomTvSizeSelected).text.toString())
        // The file is deleted from disk behind the gallery's back, so one of the two selected
        // photos cannot be deleted.
        assertTrue(files["pic.png"]!!.delete())
        home.findViewById<View>(R.id.uiHomeBottomBtnDelete).performClick()
        AppStart.idle(200)
        assertFalse(files["pic.jpg"]!!.exists())
        // The toast reports both counts.
        assertEquals("Deleted 1 Photo, could not delete 1 Photo", ShadowToast.getTextOfLatestToast())
        // The entry that could not be deleted is still listed.
        assertEquals(1, page(home, R.id.galleryFrgPhotoRv).adapter!!.itemCount)
        assertTrue(files["song.mp3"]!!.exists())
    }

    @Test
    fun withoutStorageAccessTheTabAsksFirst() {
        // No storage permission is granted in this test.
        val home = AppStart.home { if (it !is DirectUiHomeActivity) makeOutputs(it) }
        home.findViewById<View>(R.id.llGalleryBottom).performClick()
        AppStart.idle()
        // Without permission the tab does not switch. Request code 2001 is the one the test
        // answers below.
        assertEquals("TAB_HOME", home.mTabSelect)
        val request = shadowOf(home).lastRequestedPermission
        assertEquals(2001, request.requestCode)

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
        // An all-zero result array means PERMISSION_GRANTED for every permission asked.
        home.onRequestPermissionsResult(2001, request.requestedPermissions, IntArray(request.requestedPermissions.size))
        // Once granted, home fills in its gallery video path, and the tab then opens and lists the
        // outputs.
        assertEquals(AppConfig.fullPathFolderGalleryApp, home.mPathGalleryVideo)
        openGallery(home)
        assertEquals("TAB_GALLERY", home.mTabSelect)
        assertEquals(listOf("new.mp4", "old.mp4"), names(page(home, R.id.galleryFrgVideoRv), R.id.galleryItemVideoTvName))
    }
}
