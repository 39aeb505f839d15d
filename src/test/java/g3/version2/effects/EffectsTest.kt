package g3.version2.effects

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import g3.version2.CustomViewItem
import g3.version2.editor.PopupEditorAdjust
import g3.version2.editor.PopupEditorFilter
import g3.version2.effects.EffectsUi.BASIC
import g3.version2.effects.EffectsUi.BLING
import g3.version2.effects.EffectsUi.BODY
import g3.version2.effects.EffectsUi.COMIC
import g3.version2.effects.EffectsUi.DARK
import g3.version2.effects.EffectsUi.GLITCH
import g3.version2.effects.EffectsUi.LIGHT
import g3.version2.effects.EffectsUi.PARTY
import g3.version2.effects.EffectsUi.SPLIT
import g3.version2.effects.EffectsUi.TRENDING
import g3.version2.effects.EffectsUi.VARIETY
import g3.version2.effects.EffectsUi.apply
import g3.version2.effects.EffectsUi.background
import g3.version2.effects.EffectsUi.describe
import g3.version2.effects.EffectsUi.effects
import g3.version2.effects.EffectsUi.frame
import g3.version2.effects.EffectsUi.glError
import g3.version2.effects.EffectsUi.isColour
import g3.version2.effects.EffectsUi.openEffects
import g3.version2.effects.EffectsUi.page
import g3.version2.effects.EffectsUi.selectClip
import g3.version2.effects.EffectsUi.span
import g3.version2.effects.EffectsUi.tap
import g3.version2.effects.define.ItemVideoEffect
import g3.version2.effects.define.bodyeffects.body.ItemDotShadowBodyEffect
import g3.version2.effects.define.bodyeffects.body.ItemLightTrailsBodyEffect
import g3.version2.effects.define.bodyeffects.body.ItemScanFrameBody2
import g3.version2.effects.define.videoeffects.basic.ItemCinemaEffect
import g3.version2.effects.define.videoeffects.basic.ItemFadeInEffect
import g3.version2.effects.define.videoeffects.basic.ItemFadeOutEffect
import g3.version2.effects.define.videoeffects.basic.ItemHazyEffect
import g3.version2.effects.define.videoeffects.glitch.ItemGlitchWavesEffect
import g3.version2.WidthHeight
import g3.videoeditor.Video
import org.json.JSONObject
import g3.version2.effects.define.videoeffects.bling.ItemColorRiotEffect
import g3.version2.effects.define.videoeffects.comic.ItemBAWSketchEffect
import g3.version2.effects.define.videoeffects.dark.ItemEtherealEffect
import g3.version2.effects.define.videoeffects.dark.ItemSepiaEffect
import g3.version2.effects.define.videoeffects.party.ItemBlackFlashEffect
import g3.version2.effects.define.videoeffects.split.ItemCircuitScreensEffect
import g3.version2.effects.define.videoeffects.split.ItemFourScreensEffect
import g3.version2.photos.ItemPhoto
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.AppConfig
import g3.videoeditor.EditorStart
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.activity.MainPickImageActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.myenum.TypeBackground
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import java.io.File

/**
 * The effects, filters, adjust and backgrounds of the editor, driven through its views: the
 * bottom bar's Effects button, and the Editor bar of a tapped clip.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EffectsTest {
    @Before fun start() { ContentServer.start() }
    @After fun stop() { ContentServer.stop() }

    private fun run(ms: Long) = EditorStart.run(ms)

    private fun timeline(editor: MainEditorActivity) = editor.managerEffects!!.managerCustomViewItemInTimeLine!!

    /** The timeline item of the one effect there, as the user touches it. */
    private fun item(editor: MainEditorActivity) =
        (timeline(editor).hashMap.values.single() as CustomViewItemEffect).viewMaskForTouch!!

    private fun top(bitmap: Bitmap) = bitmap.getPixel(bitmap.width / 2, 3)
    private fun at(bitmap: Bitmap, fx: Float, fy: Float) = bitmap.getPixel((bitmap.width * fx).toInt(), (bitmap.height * fy).toInt())
    private fun assertColour(colour: Int, pixel: Int, what: String) =
        assertTrue("$what: ${describe(pixel)}", isColour(pixel, colour))

    /** A landscape clip sets the project's 4:3; the portrait clips after it leave bars at their sides. */
    private fun mixedRatios(): ArrayList<String> {
        val portrait = EditorStart.photoFiles(3, 240, 320)
        return arrayListOf(EditorStart.photoFiles(1)[0], portrait[2], portrait[1])
    }

    @Test
    fun effectsPageAddsAnEffectToASpanAdjustsMovesAndDeletesIt() {
        val editor = EditorStart.open(3)
        openEffects(editor, atFrame = 30)

        // The titles come from the list on the content server; each local family's page lists
        // the effects the app draws itself.
        val titles = editor.findViewById<RecyclerView>(R.id.rcViewTitleEffect)
        titles.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        titles.layout(0, 0, 4000, 100)
        val names = (0 until titles.adapter!!.itemCount).map {
            titles.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.txtTitle).text.toString()
        }
        assertEquals(listOf("Trending", "Basic", "Bling", "Comic", "Dark", "Glitch", "Party", "Split", "Variety", "Body", "Light"), names)
        val sizes = mapOf(BASIC to 38, BLING to 1, COMIC to 6, DARK to 4, GLITCH to 21, PARTY to 17, SPLIT to 7, VARIETY to 1, BODY to 6, LIGHT to 2, TRENDING to 2)
        for ((family, size) in sizes) assertEquals("page $family", size, page(editor, family).adapter!!.itemCount)

        // Cinema: added at the playhead for three seconds and played.
        tap(editor, BASIC, 0)
        val cinema = effects(editor).single()
        assertTrue(cinema is ItemCinemaEffect)
        assertEquals(30..120, span(cinema))
        assertTrue(CustomViewMain.isPreview)
        // Another tap replaces the effect being tried.
        tap(editor, SPLIT, 2)
        assertTrue(effects(editor).single() is ItemFourScreensEffect)
        assertEquals(30..120, span(effects(editor).single()))
        // X drops it and, with no effect left, closes the effects bar.
        editor.findViewById<View>(R.id.imgCloseEffect).performClick()
        run(500)
        assertTrue(effects(editor).isEmpty())
        assertFalse(ManagerEffects.isShow)

        // Again from frame 0, and the tick keeps it: on the timeline, selected.
        openEffects(editor, atFrame = 0)
        tap(editor, BASIC, 0)
        apply(editor)
        assertEquals(1, timeline(editor).countTotalItemInList)
        assertTrue(editor.managerEffects!!.itemStickerSelected != null)
        // Cinema's bars grow from nothing to 15 % of the height over its span (0..90).
        assertColour(Color.RED, top(frame(editor, 0)), "start of the span")
        val end = frame(editor, 89)
        assertColour(Color.BLACK, top(end), "end of the span, top")
        assertColour(Color.RED, at(end, 0.5f, 0.25f), "end of the span, a quarter down")

        // Adjust: its own panel (adjust_cinema); the height slider to about 40 %.
        editor.findViewById<View>(R.id.btnEffectAdjust).performClick()
        run(500)
        val panel = EffectsUi.shownPopup(editor)
        val slider = panel.findViewById<SeekBar>(R.id.seekBar)
        assertTrue(slider.isShown)
        EffectsUi.drag(slider, 0.4f)
        assertTrue("height ${slider.progress}", slider.progress in 35..45)
        assertEquals("${slider.progress}", panel.findViewById<TextView>(R.id.txtPercent).text.toString())
        editor.onBackPressed()
        run(300)
        val adjusted = frame(editor, 89)
        assertColour(Color.BLACK, at(adjusted, 0.5f, 0.25f), "adjusted, a quarter down")
        assertColour(Color.RED, at(adjusted, 0.5f, 0.5f), "adjusted, centre")

        // Move: a long press and a drag of 100 px along the timeline (one frame a pixel here).
        assertEquals(1, CustomViewItem.getIndexFrameFromPx(1f))
        EffectsUi.moveOnTimeline(item(editor), 100f)
        assertEquals(100..190, span(effects(editor).single()))
        assertColour(Color.RED, top(frame(editor, 60)), "before the moved span")
        assertColour(Color.BLACK, top(frame(editor, 190)), "end of the moved span")

        // Delete, confirmed: gone from the timeline and the frames.
        editor.findViewById<View>(R.id.btnEffectDelete).performClick()
        run(300)
        EffectsUi.shownPopup(editor).findViewById<View>(R.id.btnApplyForAll).performClick()
        run(500)
        assertTrue(effects(editor).isEmpty())
        assertEquals(0, timeline(editor).countTotalItemInList)
        assertColour(Color.BLUE, top(frame(editor, 190)), "after the delete")
    }

    @Test
    fun theFamiliesDrawTheirEffectsOrStopWhereTheHostEnds() {
        val photos = EditorStart.photoFiles(3)
        photos[0] = EffectsUi.twoTone("red_blue")
        // The light family's clip as the device's decoder gives it: one second of white.
        val light = File(RuntimeEnvironment.getApplication().filesDir, "FOLDER_EFFECT/Light/1.m4v").absolutePath
        ShadowMediaMetadataRetriever.addMetadata(light, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000")
        val white = Bitmap.createBitmap(720, 540, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        for (i in 0 until 30) ShadowMediaMetadataRetriever.addFrame(light, (i * AppConfig.FPS_TIME * 1000).toLong(), white)

        val editor = EditorStart.open(3, photos)
        val clips = editor.customViewMain.managerPhotos!!.controllerPhotos!!.listItemPhoto
        val plain = frame(editor, 45)
        openEffects(editor, atFrame = 0)

        // Comic, black-and-white sketch: the flat red half turns to pale pencil paper.
        tap(editor, COMIC, 3)
        assertTrue(effects(editor).single() is ItemBAWSketchEffect)
        val sketch = at(frame(editor, 45), 0.25f, 0.5f)
        assertTrue(describe(sketch), Color.red(sketch) > 200 && Color.green(sketch) in 140..220 && Color.blue(sketch) in 140..220)

        // Dark, ethereal: the frame is tinted darker.
        tap(editor, DARK, 1)
        assertTrue(effects(editor).single() is ItemEtherealEffect)
        val ethereal = at(frame(editor, 45), 0.25f, 0.5f)
        assertTrue(describe(ethereal), Color.red(ethereal) in 60..230)

        // Party, black flash: black over the second half of every 4-frame loop.
        tap(editor, PARTY, 6)
        assertTrue(effects(editor).single() is ItemBlackFlashEffect)
        assertColour(Color.RED, at(frame(editor, 44), 0.25f, 0.5f), "first half of a loop")
        val flash = at(frame(editor, 47), 0.25f, 0.5f)
        assertTrue(describe(flash), Color.red(flash) < 100)

        // Split, four screens: each quarter shows the whole frame (red | blue) at half size.
        tap(editor, SPLIT, 2)
        assertTrue(effects(editor).single() is ItemFourScreensEffect)
        val four = frame(editor, 45)
        assertColour(Color.RED, at(four, 0.125f, 0.25f), "top-left quarter, left half")
        assertColour(Color.BLUE, at(four, 0.375f, 0.25f), "top-left quarter, right half")
        assertColour(Color.RED, at(four, 0.625f, 0.75f), "bottom-right quarter, left half")

        // Light, from the server: the first tap downloads its clip into the app's effect folder,
        // the second adds it, drawn over the clips (screen mode: white stays white).
        tap(editor, LIGHT, 0)
        val end = System.currentTimeMillis() + 10_000
        while (!File(light).exists() && System.currentTimeMillis() < end) run(200)
        run(500)
        assertTrue(File(light).length() > 0)
        tap(editor, LIGHT, 0)
        run(500)
        val served = effects(editor).single()
        assertTrue(served is ItemVideoEffect)
        assertEquals(light, served.itemEffectData.uri)
        assertEquals(30, served.listFrames.size)
        assertColour(Color.WHITE, at(frame(editor, 45), 0.5f, 0.5f), "light")

        // Bling and body effects draw around the person the segmentation cuts out. The clips
        // under the span are sent to it; this host has none, so there is no outline and the
        // frame stays the clip's.
        for ((family, index, type) in listOf(Triple(BLING, 0, ItemColorRiotEffect::class.java),
            Triple(BODY, 3, ItemLightTrailsBodyEffect::class.java), Triple(BODY, 4, ItemScanFrameBody2::class.java),
            Triple(BODY, 5, ItemDotShadowBodyEffect::class.java))) {
            tap(editor, family, index)
            assertEquals(type, effects(editor).single().javaClass)
            assertEquals(plain.getPixel(180, 270), frame(editor, 45).getPixel(180, 270))
        }
        assertTrue(clips[0].itemPhotoData.isCalledCutBody)
        assertTrue(clips[1].itemPhotoData.isCalledCutBody)
        assertFalse(clips[2].itemPhotoData.isCalledCutBody)
        assertNull(clips[0].maskBody)
        assertFalse(editor.popupLoading?.isShowing == true)

        // Near the end a new effect still gets one item width (30 frames) and stops at the end.
        editor.findViewById<View>(R.id.imgCloseEffect).performClick()
        run(500)
        openEffects(editor, atFrame = 260)
        tap(editor, BASIC, 0)
        assertEquals(240..270, span(effects(editor).single()))

        // Sepia renders with GPUImage, which needs OpenGL ES: the draw goes as far as GPUImage's
        // off-screen buffer, which this host can't make.
        tap(editor, DARK, 3)
        assertTrue(effects(editor).single() is ItemSepiaEffect)
        glError(ItemSepiaEffect::class.java) { frame(editor, 250) }
    }

    @Test
    fun fadeOutDarkensOnlyItsFadeWhateverFrameWasDrawnBefore() {
        val editor = EditorStart.open(3)
        openEffects(editor, atFrame = 0)
        tap(editor, BASIC, 10)
        assertTrue(effects(editor).single() is ItemFadeOutEffect)
        assertEquals(0..90, span(effects(editor).single()))
        // The fade to black runs from frame 35 to the end of the span.
        val end = at(frame(editor, 89), 0.5f, 0.5f)
        assertTrue(describe(end), Color.red(end) < 40)
        // A frame before the fade, drawn after the end (a seek back, a replay), keeps the clip.
        assertColour(Color.RED, at(frame(editor, 5), 0.5f, 0.5f), "before the fade")
    }

    @Test
    fun fadeInDarkensOnlyItsFadeWhateverFrameWasDrawnBefore() {
        val editor = EditorStart.open(3)
        openEffects(editor, atFrame = 0)
        tap(editor, BASIC, 9)
        assertTrue(effects(editor).single() is ItemFadeInEffect)
        assertEquals(0..90, span(effects(editor).single()))
        // The first half comes up from black.
        assertColour(Color.BLACK, at(frame(editor, 0), 0.5f, 0.5f), "start of the fade")
        // A frame after it, drawn right after the start (a seek), shows the clip.
        assertColour(Color.RED, at(frame(editor, 70), 0.5f, 0.5f), "after the fade")
    }

    @Test
    fun aBodyEffectInsideALongerClipIsSentToThatClip() {
        val editor = EditorStart.open(3)
        // The first clip made 5 s long (frames 0..149): an effect added at frame 30 (30..120) lies
        // inside it.
        val first = selectClip(editor, 0)
        editor.managerEditor.btnEditorDuration.performClick()
        run(500)
        editor.managerEditor.editorDuration!!.btn5s!!.performClick()
        run(300)
        assertEquals(5000, first.duration)
        editor.onBackPressed()
        editor.onBackPressed()
        run(300)
        val clips = editor.customViewMain.managerPhotos!!.controllerPhotos!!.listItemPhoto
        openEffects(editor, atFrame = 30)
        tap(editor, BODY, 3)
        assertEquals(30..120, span(effects(editor).single()))
        assertTrue(clips[0].itemPhotoData.isCalledCutBody)
        assertFalse(clips[1].itemPhotoData.isCalledCutBody)
    }

    @Test
    fun effectsAndBackgroundsAreSavedWithTheProjectAndExported() {
        val editor = EditorStart.open(2, ArrayList(mixedRatios().take(2)))
        openEffects(editor, atFrame = 30)
        tap(editor, BASIC, 0)
        apply(editor)
        editor.findViewById<View>(R.id.btnEffectAdjust).performClick()
        run(500)
        EffectsUi.drag(EffectsUi.shownPopup(editor).findViewById(R.id.seekBar), 0.4f)
        editor.onBackPressed()
        run(350)
        editor.onBackPressed()
        run(350)
        selectClip(editor, 1)
        background(editor, R.id.btnBackgroundColor)
        colours(editor).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        run(300)
        val before = frame(editor, 120)

        val again = EffectsUi.saveAndReopen(editor, 2)
        val cinema = effects(again).single()
        assertTrue(cinema is ItemCinemaEffect)
        assertEquals(30..120, span(cinema))
        assertEquals(1, timeline(again).countTotalItemInList)
        val clip = again.customViewMain.managerPhotos!!.controllerPhotos!!.listItemPhoto[1]
        assertEquals(TypeBackground.COLOR, clip.itemPhotoData.typeBackground)
        assertEquals(Color.WHITE, clip.itemPhotoData.backgroundColor)
        // The adjusted height and the background came back with it.
        val after = frame(again, 120)
        for ((x, y) in listOf(360 to 100, 360 to 270, 20 to 270)) assertEquals(describe(before.getPixel(x, y)), before.getPixel(x, y), after.getPixel(x, y))
        assertColour(Color.WHITE, after.getPixel(20, 270), "background")
        assertColour(Color.BLACK, after.getPixel(360, 100), "bars")
        assertColour(Color.RED, top(frame(again, 20)), "before the span")

        // The export draws them too: the bars over the red clip in the span, then the portrait
        // clip with white at its sides.
        val video = EffectsUi.export(again)
        val inSpan = EffectsUi.frameOf(video, 2.5)
        assertColour(Color.BLACK, inSpan.getRGB(inSpan.width / 2, 2), "export, effect")
        assertColour(Color.RED, inSpan.getRGB(inSpan.width / 2, inSpan.height / 2), "export, clip 1")
        val later = EffectsUi.frameOf(video, 4.5)
        assertColour(Color.BLUE, later.getRGB(later.width / 2, 2), "export, clip 2")
        assertColour(Color.WHITE, later.getRGB(4, later.height / 2), "export, background")
    }

    @Test
    fun aSavedEffectThatNoFamilyListsStillLetsTheProjectLoadEnd() {
        val editor = EditorStart.open(2)
        // An effect of a family this version has, of a type it doesn't: nothing is added, and the
        // load goes on to its end.
        val unknown = ItemEffectData().apply { keyEffect = "Basic"; typeDefineEffect = "NOT_IN_THIS_VERSION"; isReloadFromCache = true }
        var done = false
        editor.managerEffects!!.loadProject(10f, arrayListOf(unknown), { done = true }, {})
        run(300)
        assertTrue(done)
        assertTrue(effects(editor).isEmpty())
    }

    @Test
    fun aSavedLowExposureKeepsTheEffectLoadedBeforeIt() {
        val editor = EditorStart.open(2)
        // As a theme gives them: keys renumbered from 0, and the second with a speed of its own.
        val cinema = ItemEffectData().apply { keyEffect = "Basic"; typeDefineEffect = "CINEMA"; keyInHasMap = 0; isFromTheme = true; isReloadFromCache = true }
        val exposure = ItemEffectData().apply {
            keyEffect = "Basic"; typeDefineEffect = "LOW_EXPOSURE"; keyInHasMap = 1; isFromTheme = true; isReloadFromCache = true
            jsonObjectDataOfItem = "{\"mSpeed\":20.0}"
        }
        var done = false
        editor.managerEffects!!.loadProject(10f, arrayListOf(cinema, exposure), { done = true }, {})
        EditorStart.until("the load") { done }
        assertEquals(2, effects(editor).size)
    }

    @Test
    fun aVideoEffectOfAnotherFormatEndsItsLoad() {
        val editor = EditorStart.open(2)
        val folder = File(RuntimeEnvironment.getApplication().filesDir, "FOLDER_EFFECT/Other").apply { mkdirs() }
        val controller = editor.customViewMain.controllerVideoEffects!!
        editor.managerEffects!!.saveIndexFrameCurrentOfVideo = 0
        var added = false
        // A file that is neither a GIF nor an MP4/M4V clip, as a template's effect may be.
        ItemVideoEffect(editor, controller).newItemLocal(
            editor, controller, timeline(editor), File(folder, "1.webm").absolutePath, folder.absolutePath, "Other 1", "SERVER", 0
        ) { added = true }
        EditorStart.until("the effect's load", 10_000) { added }
        run(300)
        assertTrue(effects(editor).single().itemEffectData.isDraw)
        assertFalse(editor.popupLoading?.isShowing == true)
    }

    /** Effect [index] of page [page] added at frame 0 and kept; returns its adjust panel. */
    private fun addAndAdjust(editor: MainEditorActivity, page: Int, index: Int): View {
        openEffects(editor, atFrame = 0)
        tap(editor, page, index)
        apply(editor)
        editor.findViewById<View>(R.id.btnEffectAdjust).performClick()
        run(500)
        return EffectsUi.shownPopup(editor)
    }

    @Test
    fun theSpeedOfCircuitScreensIsSavedWithTheProject() {
        val editor = EditorStart.open(1)
        val speed = addAndAdjust(editor, SPLIT, 6).findViewById<SeekBar>(R.id.seekBarSpeed)
        EffectsUi.drag(speed, 0.8f)
        assertTrue("speed ${speed.progress}", speed.progress in 70..90)

        // What the project saves of it (Circuit draws with GPUImage, which this host can't run,
        // so the saved data is read back as reopening does, without a draw).
        val controller = editor.customViewMain.controllerVideoEffects!!
        val saved = controller.getListItemEffectData()!!.single()
        val again = ItemCircuitScreensEffect(editor, controller)
        again.itemEffectData = saved
        again.init()
        val reopened = again.viewAdjust!!.findViewById<SeekBar>(R.id.seekBarSpeed).progress
        assertTrue("reopened $reopened, set ${speed.progress}", Math.abs(reopened - speed.progress) <= 1)
    }

    @Test
    fun glitchWavesReopenedResetsItsVerticalToTheDefault() {
        val editor = EditorStart.open(1)
        EffectsUi.drag(addAndAdjust(editor, GLITCH, 20).findViewById(R.id.seekBarVertical), 0.6f)

        // Read back as reopening does; its reset goes to the default, a twentieth of the width.
        val controller = editor.customViewMain.controllerVideoEffects!!
        val again = ItemGlitchWavesEffect(editor, controller)
        again.itemEffectData = controller.getListItemEffectData()!!.single()
        again.init()
        again.onReset()
        assertEquals(5, again.viewAdjust!!.findViewById<SeekBar>(R.id.seekBarVertical).progress)
    }

    @Test
    fun hazyFollowsARatioThatChangesOnlyTheHeight() {
        val editor = EditorStart.open(1)
        openEffects(editor, atFrame = 0)
        tap(editor, BASIC, 27)
        apply(editor)
        assertTrue(effects(editor).single() is ItemHazyEffect)
        frame(editor, 10)
        // 4:3 to 1:1 keeps the width of 720.
        editor.findViewById<View>(R.id.btnCanvas).performClick()
        run(300)
        editor.findViewById<View>(R.id.btnCanvas1_1).performClick()
        EditorStart.until("the new ratio") { editor.popupLoading?.isShowing != true && Video.widthHeightVideo == WidthHeight(720, 720) }
        val hazy = effects(editor).single()
        frame(editor, 10)
        assertEquals(720.0, JSONObject(hazy.makeJsonObjectDataOfItem()).getDouble("maxVertical"), 0.0)
    }

    @Test
    fun anEffectWhoseDownloadFailedCanBeTappedAgain() {
        val editor = EditorStart.open(1)
        openEffects(editor, atFrame = 0)
        val light = File(RuntimeEnvironment.getApplication().filesDir, "FOLDER_EFFECT/Light/1.m4v")
        page(editor, LIGHT)
        // The connection is lost: the download of Light 1 fails.
        val port = java.net.URI(ContentServer.url()).port
        ContentServer.stop()
        tap(editor, LIGHT, 0)
        run(1000)
        assertFalse(light.exists())
        // Back again, a second tap downloads it.
        ContentServer.start(port, File(System.getProperty("user.dir"), "stubs/content"))
        tap(editor, LIGHT, 0)
        EditorStart.until("the download") { light.exists() }
    }

    @Test
    fun filterAndAdjustOfAClipStopAtGPUImage() {
        val editor = EditorStart.open(2)
        val clips = editor.customViewMain.managerPhotos!!.controllerPhotos!!.listItemPhoto
        selectClip(editor, 0)
        editor.managerEditor.btnEditorFilter.performClick()
        run(800)
        val filter = editor.managerEditor.popupEditorFilter!!
        val list = filter.layout!!.findViewById<RecyclerView>(R.id.recyclerViewFilter)
        assertEquals(36, list.adapter!!.itemCount)
        // A filter renders the clip through GPUImage, which needs OpenGL ES: the tap goes that far.
        list.scrollToPosition(13)
        run(100)
        glError(PopupEditorFilter::class.java) { list.findViewHolderForAdapterPosition(13)!!.itemView.performClick() }
        list.scrollToPosition(0)
        run(100)
        // "None" clears the clip's filter; applied for all, every clip's.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        run(300)
        filter.btnApplyForAll!!.performClick()
        run(500)
        for (clip in clips) {
            assertNull(clip.gpuImageFilter)
            assertEquals(0, clip.itemPhotoData.gpuPosition)
        }
        assertColour(Color.RED, at(frame(editor, 45), 0.5f, 0.5f), "no filter")
        editor.onBackPressed()
        run(300)

        // Adjust renders the clip with its eleven filters as it opens, and again on every move of
        // a slider: the value reaches the clip's data, then GPUImage stops it.
        editor.managerEditor.btnEditorAdjust.performClick()
        glError(PopupEditorAdjust::class.java) { run(800) }
        val slider = editor.managerEditor.popupEditorAdjust!!.layout!!.findViewById<SeekBar>(R.id.seekBar)
        glError(PopupEditorAdjust::class.java) { EffectsUi.touch(slider, 0.8f) }
        assertTrue("${slider.progress}", slider.progress > 50)
        assertEquals(slider.progress, clips[0].itemPhotoData.objDataAdjust.mCurrentBrightnessFilter)
        assertEquals(50, clips[1].itemPhotoData.objDataAdjust.mCurrentBrightnessFilter)
    }

    @Test
    fun backgroundsBlurColourOrImageFillAroundAClipOfAnotherRatio() {
        val editor = EditorStart.open(3, mixedRatios())
        fun side(frame: Int) = frame(editor, frame).getPixel(20, 270)
        val clip = selectClip(editor, 1)
        assertEquals(clip, editor.customViewMain.managerPhotos!!.controllerPhotos!!.getItemClipByIndexFrame(CustomViewMain.indexFrame))
        assertColour(Color.BLACK, side(135), "no background")
        assertColour(Color.BLUE, frame(editor, 135).getPixel(360, 270), "the clip")

        // Colour: a swatch of the list (white), then applied for all.
        background(editor, R.id.btnBackgroundColor)
        colours(editor).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        run(300)
        assertColour(Color.WHITE, side(135), "colour")
        assertColour(Color.BLACK, side(225), "colour, other clip")
        editor.managerEditor.popupBackgroundColor!!.btnApplyForAll!!.performClick()
        run(300)
        assertColour(Color.WHITE, side(225), "colour for all")
        editor.onBackPressed()
        run(300)

        // Blur: the clip itself, blurred and cropped to fill the frame.
        background(editor, R.id.btnBackgroundBlur)
        val blur = editor.managerEditor.popupBackgroundBlur!!.seekbarBlur!!
        EffectsUi.drag(blur, 0.5f)
        run(600)
        assertEquals(TypeBackground.BLUR, clip.itemPhotoData.typeBackground)
        assertEquals(blur.progress, clip.itemPhotoData.blurBackground)
        assertColour(Color.BLUE, side(135), "blur")
        editor.onBackPressed()
        run(300)

        // Image: a photo from the picker.
        background(editor, R.id.btnBackgroundImage)
        editor.findViewById<View>(R.id.btnBackgroundImagePick).performClick()
        run(300)
        val pick = shadowOf(editor).nextStartedActivityForResult
        assertEquals(MainPickImageActivity::class.java.name, pick.intent.component!!.className)
        assertEquals("KEY_PICK_A_PHOTO", pick.intent.getStringExtra("KEY_PICK_IMAGE"))
        val yellow = EditorStart.photoFiles(4)[3]
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putStringArrayListExtra("KEY_GET_IMAGE", arrayListOf(yellow)))
        run(500)
        assertEquals(TypeBackground.IMAGE, clip.itemPhotoData.typeBackground)
        assertEquals(yellow, clip.itemPhotoData.linkBackgroundImage)
        assertColour(Color.YELLOW, side(135), "image")
        assertColour(Color.WHITE, side(225), "image, other clip")
    }

    /** The second clip blurred at half through its Blur popup, which stays open; returns the clips. */
    private fun blurOnTheSecondClip(editor: MainEditorActivity): List<ItemPhoto> {
        val clips = editor.customViewMain.managerPhotos!!.controllerPhotos!!.listItemPhoto
        selectClip(editor, 1)
        background(editor, R.id.btnBackgroundBlur)
        EffectsUi.drag(editor.managerEditor.popupBackgroundBlur!!.seekbarBlur!!, 0.5f)
        run(600)
        assertEquals(TypeBackground.BLUR, clips[1].itemPhotoData.typeBackground)
        return clips
    }

    private fun assertEveryClipBlack(clips: List<ItemPhoto>) {
        for (clip in clips) {
            assertEquals(TypeBackground.COLOR, clip.itemPhotoData.typeBackground)
            assertEquals(Color.BLACK, clip.itemPhotoData.backgroundColor)
        }
    }

    @Test
    fun blurSlidBackToNoneAndAppliedForAllLeavesEveryClipBlack() {
        val editor = EditorStart.open(3, mixedRatios())
        val clips = blurOnTheSecondClip(editor)
        val blur = editor.managerEditor.popupBackgroundBlur!!
        EffectsUi.drag(blur.seekbarBlur!!, 0f)
        run(600)
        assertEquals(0, blur.seekbarBlur!!.progress)
        blur.btnApplyForAll!!.performClick()
        run(300)
        assertEveryClipBlack(clips)
    }

    @Test
    fun blurAppliedForAllFromAClipWithoutBlurLeavesEveryClipBlack() {
        val editor = EditorStart.open(3, mixedRatios())
        val clips = blurOnTheSecondClip(editor)
        editor.onBackPressed()
        run(300)
        selectClip(editor, 2)
        background(editor, R.id.btnBackgroundBlur)
        val blur = editor.managerEditor.popupBackgroundBlur!!
        assertEquals(0, blur.seekbarBlur!!.progress)
        blur.btnApplyForAll!!.performClick()
        run(300)
        assertEveryClipBlack(clips)
    }

    /** The colour popup's swatches. */
    private fun colours(editor: MainEditorActivity) =
        editor.managerEditor.popupBackgroundColor!!.layout!!.findViewById<RecyclerView>(R.id.rclColorBg)
}
