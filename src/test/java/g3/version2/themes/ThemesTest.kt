package g3.version2.themes

import android.media.MediaFormat
import g3.version2.frames.FrameSteps.waitFor
import g3.version2.music.MusicHost
import g3.version2.text.TextSteps
import g3.videoeditor.EditorStart
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import lib.contentserver.ContentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource

/**
 * Themes (the editor's Themes panel): the content server's category "Love" has theme 1 (black
 * fades, moves left to right, a song) and theme 2 (white fades, moves right to left, no song).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ThemesTest {
    @Before
    fun server() {
        ContentServer.start()
        // The theme's song, as the host's player and extractor read it.
        MusicHost.playerReads(2000)
        DataSource.setFileDescriptorTransform { _, _ -> "theme audio" }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("theme audio"),
            MediaFormat.createAudioFormat("audio/mpeg", 22050, 1).apply { setInteger(MediaFormat.KEY_BIT_RATE, 32000) }, ByteArray(0))
    }

    @After
    fun stop() {
        ContentServer.stop()
    }

    /** Each clip's transform and transition. */
    private fun clips(editor: MainEditorActivity) = editor.customViewMain.managerPhotos!!.controllerPhotos!!.listItemPhoto.map {
        "${it.itemPhotoData.typeTransformIn} ${it.itemPhotoData.itemDataTransition?.typeTransition}"
    }

    /** The music tracks, as file name and frames. */
    private fun music(editor: MainEditorActivity) = editor.managerMusic.managerCustomViewItemInTimeLine!!.listItemViewData.map {
        it.pathSaveFile.substringAfter("/files/") + " " + it.startIndexFrame + "-" + it.endIndexFrame
    }

    private val love1 = listOf("MOVE_LEFT_TO_RIGHT BASIC(typeTransition=BLACK_FADE)", "MOVE_LEFT_TO_RIGHT BASIC(typeTransition=BLACK_FADE)",
        "MOVE_LEFT_TO_RIGHT NONE(typeTransition=NONE)")
    private val love2 = listOf("MOVE_RIGHT_TO_LEFT BASIC(typeTransition=WHITE_FADE)", "MOVE_RIGHT_TO_LEFT BASIC(typeTransition=WHITE_FADE)",
        "MOVE_RIGHT_TO_LEFT NONE(typeTransition=NONE)")
    private val plain = List(3) { "NONE NONE(typeTransition=NONE)" }

    private fun pickTheme(editor: MainEditorActivity, position: Int) {
        TextSteps.tapItem(editor, R.id.rcViewDataThemes, position, 300)
        waitFor("the theme") { !editor.managerThemes.isApplyThemeRunning && editor.managerThemes.positionInCateThemeLastApply == position }
        EditorStart.run(300)
    }

    @Test
    fun aThemeDressesEveryClipAndIsAppliedCancelledOrTakenOff() {
        val editor = EditorStart.open(3)
        val themes = editor.managerThemes

        // Theme 1 is tried: its transitions between the clips, its transform on each, its song
        // over the whole video. Theme 2 then replaces all of it (it has no song).
        TextSteps.click(editor, R.id.btnThemes)
        waitFor("the theme page") { runCatching { TextSteps.holder(editor, R.id.rcViewDataThemes, 2) }.isSuccess }
        pickTheme(editor, 1)
        assertEquals(love1, clips(editor))
        assertEquals(listOf("Themes/Love/1/audio.mp3 0-270"), music(editor))
        assertEquals("Love 1", themes.itemThemeDataCurrent!!.nameEn)
        pickTheme(editor, 2)
        assertEquals(love2, clips(editor))
        assertEquals(emptyList<String>(), music(editor))

        // Cancel with no theme saved: the project is as before.
        TextSteps.click(editor, R.id.imgCloseThemes)
        assertEquals(plain, clips(editor))
        assertNull(themes.itemThemeDataCurrent)
        assertEquals(0, themes.positionInCateThemeSave)

        // Theme 1 applied: it is the project's theme.
        TextSteps.click(editor, R.id.btnThemes)
        pickTheme(editor, 1)
        TextSteps.click(editor, R.id.imgApplyThemes)
        assertEquals("Love 1", themes.itemThemeDataSave!!.nameEn)
        assertEquals(1, themes.positionInCateThemeSave)
        assertEquals(love1, clips(editor))

        // A clip made longer: the theme is laid again over the new length (its song to frame 330).
        val photos = editor.customViewMain.managerPhotos!!.controllerPhotos!!
        photos.listItemPhoto[1].viewClick!!.performClick()
        EditorStart.run(500)
        editor.managerEditor.btnEditorDuration.performClick()
        EditorStart.run(500)
        editor.managerEditor.editorDuration!!.btn5s!!.performClick()
        EditorStart.run(1500)
        assertEquals(listOf("Themes/Love/1/audio.mp3 0-330"), music(editor))
        assertEquals(love1, clips(editor))
        editor.onBackPressed()
        editor.onBackPressed()
        EditorStart.run(300)

        // "None" takes the theme off; applied, the project has no theme.
        TextSteps.click(editor, R.id.btnThemes)
        TextSteps.tapItem(editor, R.id.rcViewDataThemes, 0, 1000)
        assertEquals(plain, clips(editor))
        assertEquals(emptyList<String>(), music(editor))
        TextSteps.click(editor, R.id.imgApplyThemes)
        assertNull(themes.itemThemeDataSave)
        assertEquals(0, themes.positionInCateThemeSave)
    }

    @Test
    fun applyWithoutAPickKeepsTheSavedTheme() {
        val editor = EditorStart.open(3)
        val themes = editor.managerThemes
        TextSteps.click(editor, R.id.btnThemes)
        waitFor("the theme page") { runCatching { TextSteps.holder(editor, R.id.rcViewDataThemes, 2) }.isSuccess }
        pickTheme(editor, 1)
        TextSteps.click(editor, R.id.imgApplyThemes)

        // Opened again and applied with no pick: theme 1 stays the project's theme.
        TextSteps.click(editor, R.id.btnThemes)
        TextSteps.click(editor, R.id.imgApplyThemes)
        assertEquals("Love 1", themes.itemThemeDataSave?.nameEn)
        assertEquals(1, themes.positionInCateThemeSave)
        assertEquals(love1, clips(editor))
    }
}
