package g3.videov2.module.uihome.template

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.provider.Settings
import android.telephony.TelephonyManager
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.FirebaseDatabase
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.orhanobut.hawk.Hawk
import g3.module.pickimage.TestMediaStore
import g3.module.pickimage.activity.PickImageActivity
import g3.module.pickimage.entities.ListTemplateModel
import g3.version2.CustomTimelineVideo
import g3.version2.photos.TypeClip
import g3.version2.text.TextSteps
import g3.videoeditor.AppStart
import g3.videoeditor.EditorStart
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.myenum.TypeProjectVideo
import g3.videoeditor.activity.MainPickImageActivity
import g3.videoeditor.popup.PopupVip
import g3.videov2.direct.activity.DirectUiHomeActivity
import g3.videov2.module.toolsvideo.ShadowProbedRetriever
import g3.videov2.module.toolsvideo.ToolsMedia
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.template.view.SearchTemplate
import g3.videov2.module.uihome.template.view.TemplateView
import g3.videov2.module.uihome.template.view.fragment.StoryVideoViewFragment
import g3.videov2.module.uihome.template.view.fragment.TemplateFragment
import lib.contentserver.ContentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * The template tab from the program's start, against the content server (covers, story videos,
 * zips) and the local template database (firebase-database/default.json).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TemplateTabTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        ContentServer.start()
        // The device's id: the likes are kept under it.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
    }

    @After
    fun stop() {
        // The story players play on their own threads until released, as leaving the screen does.
        started?.let { stories(it).forEach(StoryVideoViewFragment::releasePlayer) }
        EditorStart.pauseAll()
        ContentServer.stop()
    }

    private var started: DirectUiHomeActivity? = null

    // region the way in

    @Test
    fun theTabListsTheCategoriesAndEachPageItsTemplatesWithTheirLocks() {
        val tab = templateTab(home())
        assertEquals(listOf("All", "Love", "Birthday", "Travel"), titles(tab))

        // "All" gathers the templates of every category.
        assertEquals(listOf("Happy birthday", "Love story", "Summer trip", "Valentine"), descriptions(page(tab, 0)).sorted())

        val love = page(tab, 1)
        assertEquals(1, tab.viewpageTemplate!!.currentItem)
        assertEquals(listOf("Love story", "Valentine"), descriptions(love).sorted())
        // A VIP template shows its lock to a user who did not pay; a free one shows none.
        assertEquals(View.GONE, cell(love, "Love story").findViewById<View>(R.id.imgViewType).visibility)
        assertEquals(View.VISIBLE, cell(love, "Valentine").findViewById<View>(R.id.imgViewType).visibility)
        assertEquals("#valentine", cell(love, "Valentine").findViewById<TextView>(R.id.txtDes).text.toString().substringAfter(" "))
    }

    @Test
    fun theStoryPreviewPlaysTheVideoAndWritesTheLikeAndTheView() {
        val home = home()
        val story = openStory(home, 3, "Summer trip")
        assertEquals(View.VISIBLE, home.rlViewShowVideo!!.visibility)
        assertEquals("Summer trip", story.text_view_account_handle!!.text.toString())
        assertEquals("60", story.imgViewVideo!!.text.toString())
        assertEquals("4", story.imgDownloadView!!.text.toString())
        assertEquals(View.VISIBLE, story.btnVideoUser!!.visibility)

        // ExoPlayer streams the story video from the server; two seconds of play count a view.
        waitFor("the story video plays") { story.stateFragment == StateFragment.PLAY }
        waitFor("the view is written") { item(3, 0).get("view").asInt == 61 }

        story.image_view_option_like!!.performClick()
        AppStart.idle()
        assertEquals("1", story.imgSizeFavorite!!.text.toString())
        assertEquals("device-1", item(3, 0).getAsJsonArray("favorite")[0].asJsonObject.get("deviceId").asString)
        // A second tap takes the like back.
        story.image_view_option_like!!.performClick()
        AppStart.idle()
        assertEquals(0, item(3, 0).getAsJsonArray("favorite").size())

        home.onBackPressed()
        AppStart.idle()
        assertEquals(View.GONE, home.rlViewShowVideo!!.visibility)
    }

    @Test
    fun searchShowsTheTrendingTermsFindsByHashtagAndKeepsTheHistory() {
        val home = home()
        val tab = templateTab(home)
        tab.rlSearchTmp!!.performClick()
        AppStart.idle()
        val search = tab.searchTemplate!!
        assertTrue(search.isShow())
        assertEquals(listOf("love", "birthday", "travel"), texts(search.rcViewSearchTrending, R.id.txtTitleSearchTrending))

        // A trending term searches descriptions and hashtags: "travel" is Summer trip's hashtag.
        search.rcViewSearchTrending.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        AppStart.idle(500)
        assertEquals(View.VISIBLE, search.rcViewDataSearch.visibility)
        assertEquals(listOf("Summer trip #travel #summer"), texts(search.rcViewDataSearch, R.id.txtDes))
        assertEquals("travel", search.edtSearchHd.text.toString())

        // Typed and sent: "a" is in three hashtags; an ad slot comes after the first result.
        search.edtSearchHd.setText("a")
        search.edtSearchHd.onEditorAction(EditorInfo.IME_ACTION_GO)
        AppStart.idle(500)
        val results = search.rcViewDataSearch
        assertEquals(4, results.adapter!!.itemCount)
        assertEquals(listOf("Valentine", "Happy birthday", "Summer trip"), listOf(0, 2, 3).map {
            results.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.txtDes).text.toString().substringBefore(" #")
        })

        // The history keeps the newest term first and is shown when the search opens again.
        assertEquals(listOf("a", "travel"), Hawk.get<ArrayList<String>>(SearchTemplate.CACHE_SEARCH_TITLE))
        search.imgBackSearchTemplate.performClick()
        tab.rlSearchTmp!!.performClick()
        AppStart.idle()
        assertEquals(listOf("a", "travel"), texts(search.rcViewSearchCache, R.id.txtTitleSearch))

        // A result opens the same story preview.
        search.rcViewSearchCache.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        AppStart.idle(500)
        search.rcViewDataSearch.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        AppStart.idle(500)
        assertEquals(View.VISIBLE, home.rlViewShowVideo!!.visibility)
        assertEquals("Summer trip", stories(home).single().text_view_account_handle!!.text.toString())
    }

    @Test
    @Config(shadows = [ShadowProbedRetriever::class])
    fun aFreeTemplateDownloadsUnzipsAndAsksForThePhotosBeforeTheEditorOpens() {
        val store = TestMediaStore.install()
        EditorStart.grantStorage()
        val mine = store.addPhoto(TestMediaStore.folder("DCIM/Camera"), "mine.jpg", 1_000)
        val home = home()
        val story = openStory(home, 3, "Summer trip")

        story.txtViewUser!!.performClick()
        val data = File(home.filesDir, "FolderExtractTemplate/Travel1/data")
        waitFor("the photo picker opens") { shadowOf(home).peekNextStartedActivityForResult() != null }
        assertTrue(File(home.filesDir, "FolderDownTemplate/Travel1.zip").isFile)
        assertTrue(File(data, "define.json").isFile)
        assertEquals(5, item(3, 0).get("download").asInt)
        assertFalse(home.popupLoading!!.isShowing)

        // The picker gets the template's slots: the locked one filled from the template's own files.
        val request = shadowOf(home).peekNextStartedActivityForResult()
        assertEquals(110, request.requestCode)
        assertEquals(PickImageActivity.KEY_PICK_MULTIPLE_PHOTO_FOR_TEMPLATE, request.intent.getStringExtra("KEY_PICK_IMAGE"))
        val slots = Gson().fromJson(Hawk.get<String>(PickImageActivity.KEY_PICK_MULTIPLE_PHOTO_FOR_TEMPLATE), ListTemplateModel::class.java)
        assertEquals(listOf(true, false), slots.list.map { it.isLocked })
        assertTrue(File(slots.list[0].pathFile).isFile)
        assertEquals(data.path, File(slots.list[0].pathFile).parent)
        assertEquals("", slots.list[1].pathFile)

        val picker = AppStart.follow(home, MainPickImageActivity::class.java)
        waitFor("the picker lists the photo") { grid(picker).findViewHolderForAdapterPosition(0) != null }
        grid(picker).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        AppStart.idle()
        picker.findViewById<View>(g3.module.pickimage.R.id.mgLayoutStart).performClick()
        assertTrue(picker.isFinishing)
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        AppStart.idle()

        val editor = shadowOf(home).peekNextStartedActivity()
        assertEquals(MainEditorActivity::class.java.name, editor.component!!.className)
        assertEquals(data.path, editor.getStringExtra("KEY_TEMPLATE"))
        val picked = Gson().fromJson(Hawk.get<String>(PickImageActivity.KEY_PICK_MULTIPLE_PHOTO_FOR_TEMPLATE), ListTemplateModel::class.java)
        assertEquals(listOf(slots.list[0].pathFile, mine.path), picked.list.map { it.pathFile })

        // The editor opens on the template and finishes loading (its loading popup hides), its
        // clips the template's own photo and the picked one, 2 s each.
        val opened = EditorStart.follow(home, 2)
        assertFalse(opened.isFinishing)
        assertEquals(TypeProjectVideo.TEMPLATE, opened.typeProject)
        val clips = opened.customViewMain.managerPhotos!!.controllerPhotos!!.listItemPhoto
        assertEquals(picked.list.map { it.pathFile }, clips.map { it.itemPhotoData.itemTemplateModel.pathFile })
        assertEquals(120, CustomViewMain.totalFrame)
        // It plays once loaded; its first frame shows the template's photo.
        EditorStart.run(1000)
        assertFalse(opened.isPause())
        assertTrue("frame ${CustomViewMain.indexFrame}", CustomViewMain.indexFrame > 0)
        TextSteps.paused(opened)
        CustomViewMain.indexFrame = 0
        opened.refreshDraw()
        val centre = EditorStart.centre()
        assertTrue(Integer.toHexString(centre), Color.red(centre) < 120 && Color.green(centre) > 150 && Color.blue(centre) > 150)

        // It exports: 4 s at 360p, put in the device's gallery.
        val gallery = EditorStart.gallery()
        val done = EditorStart.export(opened) ?: throw AssertionError("the export did not end on the save-done screen")
        assertEquals(listOf(File(done.getStringExtra("KEY_PATH_VIDEO")!!)), gallery)
        assertEquals(4.0, ToolsMedia.probe(gallery[0]).duration, 0.2)

        // The template panel: the picked photo's slot (tapped twice) -> replace -> a 5 s video,
        // its part from 1.5 to 3.5 s picked; the slot plays that part.
        val video = ToolsMedia.video(File(TestMediaStore.folder("Movies"), "clip.mp4"), seconds = 5, audio = false)
        val slot = TextSteps.holder(opened, R.id.rcvPhotoTemplate, 1).itemView.findViewById<View>(R.id.imageView)
        repeat(2) { slot.performClick(); AppStart.idle(100) }
        opened.findViewById<View>(R.id.btnReplaceTemplate).performClick()
        val pick = shadowOf(opened).nextStartedActivityForResult
        assertEquals(MainPickImageActivity::class.java.name, pick.intent.component!!.className)
        shadowOf(opened).receiveResult(pick.intent, Activity.RESULT_OK, Intent()
            .putStringArrayListExtra(PickImageActivity.KEY_GET_IMAGE, arrayListOf(video.path))
            .putExtra(PickImageActivity.KEY_GET_DURATION_START, 1_500_000L).putExtra(PickImageActivity.KEY_GET_DURATION_END, 3_500_000L))
        EditorStart.until("the slot's video") { clips[1].itemPhotoData.typeClip == TypeClip.VIDEO && opened.popupLoading?.isShowing != true }
        TextSteps.paused(opened)
        val part = clips[1].itemPhotoData.itemVideoData
        assertEquals(listOf(1_500_000L, 3_500_000L), listOf(part.durationStart, part.durationEnd))
        // Its thumbnails start at 1.5 s too.
        assertEquals(-45f * CustomTimelineVideo.widthOneFrame, clips[1].recyclerViewThumbProgressVideo!!.translationX)
        assertEquals(120, CustomViewMain.totalFrame)
        // Its first frame is the video's at 1.5 s (grey 140), not the black one at 0 s.
        CustomViewMain.indexFrame = clips[1].itemPhotoData.startIndexFrame
        opened.refreshDraw()
        val first = EditorStart.centre()
        assertTrue(Integer.toHexString(first), Color.green(first) in 110..180)
    }

    @Test
    fun aDownloadAddsOneToTheCountOthersRaisedMeanwhile() {
        val home = home()
        val story = openStory(home, 3, "Summer trip")
        // Other users download the template while this one looks at it.
        FirebaseDatabase.getInstance("https://template-db-test.example/").getReference("database/3/listData/0/download").setValue(10)

        story.txtViewUser!!.performClick()
        waitFor("the photo picker opens") { shadowOf(home).peekNextStartedActivityForResult() != null }
        assertEquals(11, item(3, 0).get("download").asInt)
    }

    @Test
    fun aVipTemplateStaysClosedToAnUnpaidUser() {
        val home = home()
        val story = openStory(home, 1, "Valentine")
        assertEquals(View.VISIBLE, story.btnAdsVip!!.visibility)

        story.txtViewUser!!.performClick()
        AppStart.idle(500)
        // The VIP offer opens; billing can't be reached here, so it says so and closes again.
        assertTrue(ShadowDialog.getShownDialogs().any { it is PopupVip })
        assertEquals(home.getString(g3.videoeditor.R.string.message_connect_inapp_fail), ShadowToast.getTextOfLatestToast())
        assertFalse(File(home.filesDir, "FolderDownTemplate/Love2.zip").exists())
        assertNull(shadowOf(home).peekNextStartedActivityForResult())
        assertEquals(3, item(1, 1).get("download").asInt)
    }

    @Test
    fun anAdsTemplateGoesOnAfterTheAdAndStaysOpenAfterwards() {
        val home = home()
        val story = openStory(home, 2, "Happy birthday")
        assertEquals(View.VISIBLE, story.btnAdsVideo!!.visibility)

        story.txtViewUser!!.performClick()
        waitFor("the photo picker opens") { shadowOf(home).peekNextStartedActivityForResult() != null }
        assertTrue(File(home.filesDir, "FolderExtractTemplate/Birthday1/data/define.json").isFile)
        // The watched ad is remembered for this template: its button is now the plain "use".
        assertEquals(1, Hawk.get<ArrayList<String>>("CACHE_VIDEO_TMP").count { it.endsWith("/Birthday/1/video.mp4") })
        assertEquals(View.VISIBLE, story.btnVideoUser!!.visibility)
        assertEquals(View.GONE, story.btnAdsVideo!!.visibility)
    }

    // endregion

    // region rules and errors

    @Test
    fun theCategoryOfTheDevicesCountryComesRightAfterAll() {
        shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setSimCountryIso("vn")
        val home = home()
        assertEquals(listOf("All", "Birthday", "Love", "Travel"), titles(templateTab(home)))
        // Its stories still write to its own place in the database.
        openStory(home, 1, "Happy birthday").image_view_option_like!!.performClick()
        AppStart.idle()
        assertEquals(1, item(2, 0).getAsJsonArray("favorite").size())
    }

    @Test
    fun aTemplateTheServerDoesNotHaveIsReportedAndOpensNothing() {
        // The database lists a second travel template whose files the server does not hold (404).
        val seed = JsonParser.parseString(javaClass.classLoader!!.getResource("firebase-database/default.json")!!.readText()).asJsonObject
        val travel = seed.getAsJsonArray("database")[3].asJsonObject.getAsJsonArray("listData")
        travel.add(JsonParser.parseString(travel[0].toString()).asJsonObject.apply { addProperty("description", "Lost trip") })
        database().apply { parentFile!!.mkdirs() }.writeText(seed.toString())

        val home = home()
        val story = openStory(home, 3, "Lost trip")
        story.txtViewUser!!.performClick()
        waitFor("the failure is reported") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(home.getString(g3.videoeditor.R.string.mg_to_text_load_data_error), ShadowToast.getTextOfLatestToast())
        assertFalse(home.popupLoading!!.isShowing)
        assertFalse(File(home.filesDir, "FolderExtractTemplate/Travel2").exists())
        assertFalse(File(home.filesDir, "FolderDownTemplate/Travel2.zip").exists())
        assertNull(shadowOf(home).peekNextStartedActivityForResult())
    }

    // endregion

    // region helpers

    /** Launcher -> home; the permission asks of the start are answered as pending. */
    private fun home(): DirectUiHomeActivity = AppStart.home().also { home ->
        started = home
        while (shadowOf(home).nextStartedActivityForResult != null) Unit
        while (shadowOf(home).nextStartedActivity != null) Unit
    }

    private fun templateTab(home: DirectUiHomeActivity): TemplateView {
        home.findViewById<View>(R.id.llTemplateBottom).performClick()
        AppStart.idle(300)
        return home.findViewById(R.id.templateView)
    }

    private fun titles(tab: TemplateView) = texts(tab.rcViewTitleTemplate!!, R.id.txtTitle)

    /** The category page [index], chosen from the title strip. */
    private fun page(tab: TemplateView, index: Int): TemplateFragment {
        tab.rcViewTitleTemplate!!.findViewHolderForAdapterPosition(index)!!.itemView.findViewById<View>(R.id.rootView).performClick()
        AppStart.idle(300)
        return tab.pagerAdapter!!.getItem(index) as TemplateFragment
    }

    private fun cells(page: TemplateFragment): List<View> {
        val grid = page.rcDataTemp!!
        return (0 until grid.adapter!!.itemCount).map { grid.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun descriptions(page: TemplateFragment) =
        cells(page).map { it.findViewById<TextView>(R.id.txtDes).text.toString().substringBefore(" #") }

    private fun cell(page: TemplateFragment, description: String) =
        cells(page).single { it.findViewById<TextView>(R.id.txtDes).text.startsWith("$description #") }

    /** Taps the template [description] on category page [page] and returns its story. */
    private fun openStory(home: DirectUiHomeActivity, page: Int, description: String): StoryVideoViewFragment {
        cell(page(templateTab(home), page), description).findViewById<View>(R.id.viewItem).performClick()
        AppStart.idle(300)
        return stories(home).single { it.isResumed }
    }

    private fun stories(home: DirectUiHomeActivity) =
        home.supportFragmentManager.fragments.filterIsInstance<StoryVideoViewFragment>()

    private fun texts(list: RecyclerView, id: Int) = (0 until list.adapter!!.itemCount).map {
        list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(id).text.toString()
    }

    private fun grid(picker: Activity) = picker.findViewById<RecyclerView>(g3.module.pickimage.R.id.recyclerViewDetail)

    /** The local template database the app writes to. */
    private fun database() = File(app.filesDir, "firebase-database/template-db-test.example.json")

    private fun item(category: Int, index: Int): JsonObject = JsonParser.parseString(database().readText()).asJsonObject
        .getAsJsonArray("database")[category].asJsonObject.getAsJsonArray("listData")[index].asJsonObject

    /** Idles the main looper (downloads and the player answer on it) until [done], at most 15 s. */
    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out: $what")
            Thread.sleep(20)
            AppStart.idle(100)
        }
    }

    // endregion
}
