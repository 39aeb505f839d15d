/*
 * Reads each library list through APIFactory against the local content server and downloads one
 * item through the app's own code. The items are music and a sound effect, a sticker and a frame
 * part through Glide, a font pack, a transition and a theme. start runs the server, opens home and
 * builds the APIFactory on it; stop ends the server. Answers arrive asynchronously, so every wait
 * goes through waitFor, which idles the main looper until its condition holds or 15 s pass. Two
 * tests cover failure: a theme the server does not have, and a cached list whose refresh fails.
 */
package g3.videoeditor.database

import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.downloader.Error
import com.downloader.OnDownloadListener
import g3.version2.effects.entities.EffectData
import g3.version2.photos.transition.ItemDataTransition
import g3.version2.photos.transition.UnzipDownloadCallback
import g3.version2.photos.transition.data.StandardizeData
import g3.version2.photos.transition.entities.TransitionsData
import g3.version2.text.font.CustomTextLayoutFont
import g3.version2.text.font.TextOnDownloadFile
import g3.version2.themes.ManagerThemes
import g3.videoeditor.AppConfig
import g3.videoeditor.AppStart
import g3.videoeditor.EditorStart
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.util.AppUtil
import g3.videov2.direct.activity.DirectUiHomeActivity
import lib.contentserver.ContentServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * The library lists the editor's panels read (APIFactory over the content server) and the app's own
 * download code for one item of each: the item ends up where the app looks for it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LibraryDownloadTest {
    private lateinit var home: DirectUiHomeActivity
    private lateinit var api: APIFactory

    @Before
    fun start() {
        ContentServer.start()
        home = AppStart.home()
        api = APIFactory(home)
    }

    @After
    fun stop() = ContentServer.stop()

    @Test
    fun musicAndSoundEffectsDownloadIntoTheMusicFolder() {
        for ((list, served) in listOf(
            load(api::getLibraryMusic) to "music/happy_1.mp3",
            load(api::getLibraryEffectMusic) to "sound_effect/boing.m4a"
        )) {
            // The first audio of the first mood of the first genre, copied into an ArrayList for
            // getLinkDownloadLibraryMusic.
            val audio = ArrayList(list.data!!.listGenre!![0].listMood!![0].listAudio!!)
            var percent = 0
            var done = false
            // Saved in the music folder under the audio's keyId. Progress comes as a percent, and
            // completion comes through listener.
            AppUtil.downloadFile(APIFactory.getLinkDownloadLibraryMusic(list, audio, 0), AppConfig.pathFolderMusic,
                audio[0].keyId!!, { percent = it }, listener({ done = true }))
            waitFor("${audio[0].keyId} downloaded") { done }
            // The last progress value reported must be 100.
            assertEquals(100, percent)
            // The music pages look for a track under its key in the music folder.
            assertArrayEquals(served(served), File(AppConfig.pathFolderMusic, audio[0].keyId!!).readBytes())
        }
    }

    @Test
    fun aStickerAndAFramePartLoadThroughGlideIntoItsDiskCache() {
        // The server holds two sticker folders, listed in this order.
        val stickers = load(api::getListLibrarySticker)
        assertEquals(listOf("Emoji", "Sparkle"), stickers.list!!.map { it.folder })
        val frames = load(api::getFrame)
        // The sticker link is item 1 of the first folder; the frame link needs the file name 1.png
        // appended.
        val links = listOf(
            APIFactory.getLinkDownloadLibraryStickerImage(stickers, stickers.list!![0], 1),
            APIFactory.getLinkItemFrame(frames, frames.listItemFrame!![0], 1) + "1.png"
        )
        for (link in links) {
            assertNotNull(link, glide(link, false))
            // Picked again (the editor redraws it), the item comes from disk without the server.
            assertNotNull(link, glide(link, true))
        }
        // A file the server does not hold gives null.
        assertNull(glide(ContentServer.url() + "/files/sticker/Emoji/9.png", false))
    }

    @Test
    fun aFontPackDownloadsAndUnzipsWhereTheTextFontsAreListed() {
        // Built with an empty attribute set and added to the home layout, so it is attached before
        // createView.
        val fonts = CustomTextLayoutFont(home, Robolectric.buildAttributeSet().build())
        home.addContentView(fonts, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        fonts.createView {}
        // Exactly one online font pack is listed.
        waitFor("the font list") { fonts.toFontRv.adapter?.itemCount == 1 }
        // The list gets 300 ms to lay out before its first row is found and clicked.
        AppStart.idle(300)
        fonts.toFontRv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.toFontItemLayoutRoot).performClick()
        // A font pack leaves the list once it is unzipped.
        waitFor("the font unzipped") { fonts.mListFontOnline.isEmpty() }
        // single fails unless exactly one file lies under the pack's unzip folder.
        val font = File(home.filesDir, CustomTextLayoutFont.INTERNAL_FONT_FOLDER_UNZIP + "DejaVuSansMono-Oblique")
            .walk().single { it.isFile }
        // The text panel lists fonts three levels below the unzip folder.
        assertEquals(3, font.relativeTo(File(home.filesDir, CustomTextLayoutFont.INTERNAL_FONT_FOLDER_UNZIP)).invariantSeparatorsPath.split("/").size)
        assertNotNull(Typeface.createFromFile(font))
    }

    @Test
    fun aServerTransitionDownloadsAndUnzipsItsFrames() {
        val data = load<TransitionsData>(api::getLibraryTransition)
        var items: List<ItemDataTransition> = emptyList()
        // StandardizeData hands the server data back as ItemDataTransition items through its
        // callback. An editor activity that is built but not created is enough here.
        StandardizeData(Robolectric.buildActivity(MainEditorActivity::class.java).get()).getListData(data) { _, list -> items = list }
        val light = items.first { it.nameEn == "Light" }
        // The zip downloads as Folder_transition/Light/<index>.zip and unzips into
        // FolderTransitionZip/Light/<index>.
        val unzip = File(home.filesDir, "FolderTransitionZip/Light/${light.indexItem}").path
        val download = File(home.filesDir, "Folder_transition/Light").path
        var folder = ""
        // UnzipDownloadCallback unzips the downloaded file into unzip and reports the resulting
        // folder through its callback.
        TextOnDownloadFile.downloadFileFromServer(light.linkDownload, download, "${light.indexItem}", ".zip",
            UnzipDownloadCallback(unzip, { path, _ -> folder = path }, light, "$download/${light.indexItem}.zip"), {}, {})
        waitFor("the transition unzipped") { folder.isNotEmpty() }
        // The transition's three frames.
        assertEquals(listOf("0.png", "1.png", "2.png"), File(folder).list()!!.sorted())
    }

    @Test
    fun aThemeDownloadsAndItsDefinitionIsFound() {
        val themes = load<EffectData>(api::getDataThemes)
        val folder = themes.listDataEffects[0].folder
        val editor = Robolectric.buildActivity(MainEditorActivity::class.java).get()
        // There is no theme data before the download, so the later non-null result comes from the
        // download.
        assertEquals(null, ManagerThemes.getItemThemeData(editor, folder, 1))
        var done = ""
        // Theme 1 of the first served folder; the first callback receives a non-empty string when
        // the theme is ready.
        ManagerThemes(editor).downloadTheme(folder, 1, { done = it }, {}, {})
        waitFor("the theme unzipped") { done.isNotEmpty() }
        assertNotNull(ManagerThemes.getItemThemeData(editor, folder, 1))
    }

    @Test
    fun aThemeTheServerDoesNotHaveIsReported() {
        val editor = Robolectric.buildActivity(MainEditorActivity::class.java).get()
        var failed = false
        // The server has no theme 9 in Love, so the failure callback runs.
        ManagerThemes(editor).downloadTheme("Love", 9, {}, { failed = true }, {})
        waitFor("the failure") { failed }
        // The load-error text is shown as a short toast.
        assertEquals(editor.getString(R.string.mg_to_text_load_data_error), ShadowToast.getTextOfLatestToast())
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().duration)
        // No zip is left behind, and no theme data is found.
        assertFalse(File(editor.filesDir, "Themes/Love/9.zip").exists())
        assertEquals(null, ManagerThemes.getItemThemeData(editor, "Love", 9))
    }

    @Test
    fun aCachedListIsNotFollowedByAFailureWhenItsRefreshFails() {
        // A first successful call fills the cache before the server stops.
        load(api::getListExposure)
        ContentServer.stop()
        var answers = 0
        var failures = 0
        // The last of these calls answers from the cache and asks the (stopped) server again.
        repeat(api.MAX_COUNT) { api.getListExposure({ answers++ }, { failures++ }) }
        // A second of running gives the refresh time to fail.
        EditorStart.run(1000)
        // All MAX_COUNT calls answer, and no failure callback runs even though the refresh cannot
        // reach the server.
        assertEquals(api.MAX_COUNT, answers)
        assertEquals(0, failures)
    }

    // region helpers

    /** Calls an APIFactory getter and waits for its list. */
    private fun <T> load(getter: ((T) -> Unit, () -> Unit) -> Unit): T {
        // The first answer ends the wait. A failure also ends it, and the method then throws.
        var value: T? = null
        var failed = false
        getter({ value = it }, { failed = true })
        waitFor("the list") { value != null || failed }
        return value ?: throw AssertionError("the list did not load")
    }

    /**
     * Completion runs done, and any download error fails the test with its response code.
     */
    private fun listener(done: () -> Unit) = object : OnDownloadListener {
        override fun onDownloadComplete() = done()
        override fun onError(error: Error?) = throw AssertionError("download failed: ${error?.responseCode}")
    }

    /** Loads [link] as the sticker panel does (disk cache on, memory cache off); null when it fails. */
    private fun glide(link: String, onlyFromDisk: Boolean): Drawable? {
        var result: Drawable? = null
        var ended = false
        // Caches every kind of resource on disk and skips the memory cache, so a second load with
        // onlyRetrieveFromCache must come from disk.
        Glide.with(home).load(link).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true)
            .onlyRetrieveFromCache(onlyFromDisk)
            .into(object : CustomTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    result = resource
                    ended = true
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    // A failure ends the wait with result still null.
                    ended = true
                }

                // Nothing is held, so nothing needs releasing.
                override fun onLoadCleared(placeholder: Drawable?) {}
            })
        waitFor(link) { ended }
        return result
    }

    /** The file the content server holds under files/. */
    private fun served(path: String) = File("stubs/content/files", path).readBytes()

    private fun waitFor(what: String, done: () -> Boolean) {
        // 15 s deadline. Between checks the loop sleeps 20 ms and idles the main looper up to 100
        // ms, so posted callbacks run.
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out: $what")
            Thread.sleep(20)
            AppStart.idle(100)
        }
    }

    // endregion
}
