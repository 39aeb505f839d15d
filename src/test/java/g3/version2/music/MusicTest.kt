/*
 * Exercises the editor's music features end to end under Robolectric: the online library, device
 * tracks, sound effects, trimming and moving a track, its adjustments, speed, delete, replace,
 * voice-over recording and the voice changer. Screens that return a track are handled in a fixed
 * order: pickAudio opens the sheet and captures the intent the editor starts; the test builds that
 * screen from the intent and taps through it; result() then hands the screen's result back for
 * that same request. Tracks are read from the music timeline manager. The shadow player's reported
 * length, set by MusicHost.playerReads before a track arrives, becomes that track's durationEnd.
 */
package g3.version2.music

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import g3.module.pickimage.TestMediaStore
import g3.version2.CustomTimelineVideo
import g3.version2.CustomViewItem
import g3.version2.music.adapter.DeviceMusicAdapter
import g3.version2.music.utils.CustomDurationSpeed
import g3.videoeditor.activity.SoundEffectActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.music.PageSoundEffectMusicAdapter
import g3.videoeditor.music.PageSoundEffectMusicFragment
import g3.videoeditor.util.AppUtil
import g3.videov2.module.toolsvideo.ToolsMedia
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import androidx.recyclerview.widget.RecyclerView
import g3.version2.music.view.fragment.ViewPickAudioDialogFragment
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.videoeditor.AppConfig
import g3.videoeditor.EditorStart
import g3.videoeditor.R
import g3.videoeditor.activity.LibraryMusicActivity
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.music.ControllerMusicPlayerForLibrary
import g3.videoeditor.music.PageLibraryMusicFragment
import g3.videoeditor.music.PageMusicAdapter
import lib.contentserver.ContentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MusicTest {
    @Before
    fun server() {
        // Started fresh before each test and stopped after it; the online library and sound-effect
        // tests play and download their tracks from it.
        ContentServer.start()
    }

    @After
    fun stop() {
        ContentServer.stop()
    }

    private fun run(ms: Long) = EditorStart.run(ms)

    private fun timeline(editor: MainEditorActivity): ManagerCustomViewItemInTimeLine =
        editor.managerMusic!!.managerCustomViewItemInTimeLine!!

    /** A button of the editor's music bar. */
    private fun button(editor: MainEditorActivity, id: Int): View = editor.findViewById(id)

    private fun tracks(editor: MainEditorActivity) =
        timeline(editor).getListKey().map { timeline(editor).getItem(it) as CustomViewItemMusic }

    /** The music button, then the choice in the "add audio" sheet it opens on an empty timeline. */
    private fun pickAudio(editor: MainEditorActivity, choice: (ViewPickAudioDialogFragment) -> View): Intent {
        // This opens the sheet only while the timeline is empty; with a track present the music
        // tools open instead, as addTrack shows.
        editor.findViewById<View>(R.id.btnMusic).performClick()
        run(500)
        val sheet = ShadowDialog.getLatestDialog() as ViewPickAudioDialogFragment
        assertTrue(sheet.isShowing)
        choice(sheet).performClick()
        run(300)
        // The request is returned so that result() can answer exactly this request.
        return shadowOf(editor).nextStartedActivityForResult.intent
    }

    /** The screen's result handed back to the editor, as the system does. */
    private fun <T : Activity> result(editor: MainEditorActivity, request: Intent, screen: T) {
        // The screen must have finished with RESULT_OK; its result intent is passed on as it is.
        assertTrue(screen.isFinishing)
        val shadow = shadowOf(screen)
        assertEquals(Activity.RESULT_OK, shadow.resultCode)
        shadowOf(editor).receiveResult(request, shadow.resultCode, shadow.resultIntent)
    }

    @Test
    fun aTrackFromTheOnlineLibraryIsPlayedDownloadedAndAddedToTheTimelineWithItsAmplitudes() {
        val editor = EditorStart.open(3)
        // The 1567 ms set here comes back below as durationEnd and sets the width of the bars.
        MusicHost.playerReads(1567)
        val request = pickAudio(editor) { it.viewPickOnlineMusic }
        assertEquals(LibraryMusicActivity::class.java.name, request.component!!.className)
        assertEquals(LibraryMusicActivity.KEY_ONLINE, request.getStringExtra(LibraryMusicActivity.KEY_SHOW_LIB))

        val library = Robolectric.buildActivity(LibraryMusicActivity::class.java, request).setup().get()
        MusicHost.await { library.supportFragmentManager.fragments.any { it is PageLibraryMusicFragment && it.view != null } }
        run(500)
        val page = library.supportFragmentManager.fragments.first { it is PageLibraryMusicFragment && it.view != null }
        val list = page.requireView().findViewById<RecyclerView>(R.id.recyclerViewPageMusic)
        val row = list.findViewHolderForAdapterPosition(0) as PageMusicAdapter.ViewHolder
        assertEquals("Sunny Walk", row.txtTitle.text.toString())

        // A tap plays it from the server.
        row.rootViewItem.performClick()
        // Both conditions are needed: the player's path is the served file and it is actually
        // playing.
        MusicHost.await {
            ControllerMusicPlayerForLibrary.pathFile.endsWith("/files/music/happy_1.mp3") &&
                ControllerMusicPlayerForLibrary.mediaPlayer?.isPlaying == true
        }

        // The first tap on its button downloads it, the second hands it to the editor.
        val file = File(AppConfig.pathFolderMusic, "music_happy_1.mp3")
        (list.findViewHolderForAdapterPosition(0) as PageMusicAdapter.ViewHolder).btnRequired.performClick()
        // The first tap downloads into AppConfig.pathFolderMusic, and the library must stay open;
        // only the second tap finishes it.
        MusicHost.await { file.length() > 6000 }
        run(300)
        assertTrue(!library.isFinishing)
        (list.findViewHolderForAdapterPosition(0) as PageMusicAdapter.ViewHolder).btnRequired.performClick()
        run(100)
        result(editor, request, library)

        MusicHost.await { tracks(editor).size == 1 && tracks(editor)[0].bitmapWaveCurrent != null }
        val track = tracks(editor)[0]
        assertEquals(file.absolutePath, track.itemViewData.pathSaveFile)
        assertEquals(0, track.itemViewData.durationStart)
        assertEquals(1567, track.itemViewData.durationEnd)
        // Its amplitude bars, as wide as its length on the timeline's scale.
        val bars = track.bitmapWaveCurrent!!
        assertSame(bars, (track.imgBitrate!!.drawable as BitmapDrawable).bitmap)
        // defineWidthItemPhoto is the timeline's pixels per second, so 1.567 s of track gives bars
        // 1.567 × that wide, within 3 px.
        assertEquals(1.567f * CustomTimelineVideo.defineWidthItemPhoto, bars.width.toFloat(), 3f)
        // At least one non-transparent pixel on the middle row shows that the bars were drawn.
        assertTrue((0 until bars.width).any { bars.getPixel(it, bars.height / 2) != 0 })
        // The music row of the timeline shows the collection with the bars ...
        val collection = editor.layoutAddMusic
        assertEquals(View.VISIBLE, collection.visibility)
        assertEquals(editor.getString(R.string.txt_sound_collection), collection.findViewById<TextView>(R.id.title).text.toString())
        MusicHost.await { collection.findViewById<ImageView>(R.id.bitRateCollection).drawable != null }
        // ... and the music button opens the track itself, named, at its place.
        editor.findViewById<View>(R.id.btnMusic).performClick()
        run(500)
        assertEquals(View.VISIBLE, editor.managerMusic!!.layoutContainer!!.visibility)
        assertSame(editor.managerMusic!!.layoutContainer, track.viewRoot!!.parent)
        assertEquals("music_happy_1.mp3", track.title!!.text.toString())
        // The track's view width is the same product cut to an Int, hence the toInt before
        // comparing.
        assertEquals((1.567f * CustomTimelineVideo.defineWidthItemPhoto).toInt().toFloat(), track.viewRoot!!.layoutParams.width.toFloat(), 2f)
    }

    @Test
    fun aTrackOnTheDeviceIsListedFromTheMediaStoreAndAdded() {
        val song = MusicHost.tone(File(TestMediaStore.folder("Music"), "song.mp3"), 2.0)
        // The store is installed before the row is inserted, and the row points DATA at the tone
        // generated on disk.
        TestMediaStore.install()
        RuntimeEnvironment.getApplication().contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.Audio.Media.DATA, song.absolutePath)
            put(MediaStore.Audio.Media.DISPLAY_NAME, song.name)
            put(MediaStore.Audio.Media.SIZE, song.length())
            put(MediaStore.Audio.Media.DATE_MODIFIED, 1L)
            put(MediaStore.Audio.Media.DURATION, 2000L)
        })
        val editor = EditorStart.open(2)
        MusicHost.playerReads(2000)
        val request = pickAudio(editor) { it.viewPickOnDevice }
        assertEquals(LibraryMusicActivity.KEY_OFFLINE, request.getStringExtra(LibraryMusicActivity.KEY_SHOW_LIB))
        val library = Robolectric.buildActivity(LibraryMusicActivity::class.java, request).setup().get()
        val list = library.findViewById<RecyclerView>(R.id.cgDeviceMusicRvMusic)
        MusicHost.await { list.findViewHolderForAdapterPosition(0) != null }
        val row = list.findViewHolderForAdapterPosition(0) as DeviceMusicAdapter.ViewHolder
        assertEquals("song.mp3", row.txtTitle.text.toString())
        row.rootViewItem.performClick()
        MusicHost.await { ControllerMusicPlayerForLibrary.pathFile == song.absolutePath }
        // On the device list, the home button returns the playing track, which ends the screen.
        library.findViewById<View>(R.id.btnRequiredHome).performClick()
        run(100)
        result(editor, request, library)

        MusicHost.await { tracks(editor).size == 1 && tracks(editor)[0].bitmapWaveCurrent != null }
        val track = tracks(editor)[0]
        assertEquals(song.absolutePath, track.itemViewData.pathSaveFile)
        assertEquals(2000, track.itemViewData.durationEnd)
        // The editor's play plays it with the clips, its pause pauses it.
        run(400)
        // Play starts the track's player together with the clips, and the second press pauses it.
        editor.btnPlay.performClick()
        run(1000)
        assertTrue(track.mediaPlayer!!.isPlaying)
        editor.btnPlay.performClick()
        run(400)
        assertFalse(track.mediaPlayer!!.isPlaying)
    }

    @Test
    fun aTrackLongerThanTheVideoIsCutToItsEnd() {
        val editor = EditorStart.open(8)
        // An hour-long mix: its length in ms times the timeline's width is past what an Int holds.
        val track = addTrack(editor, MusicHost.tone(File(editor.filesDir, "mix.mp3"), 1.0), 3_600_000)
        // space is the pixels left from the track's start to the end of the clip row, which is as
        // far as the track can reach.
        val space = CustomTimelineVideo.saveWidthLayoutContainerListPhotoChange - CustomViewItem.getPxFromIndexFrame(track.itemViewData.startIndexFrame)
        // The hour is 3,600,000 ms, and Int.MAX_VALUE / 3,600,000 ≈ 596.5, so any space of 597 px
        // or more makes ms × px overflow an Int; this confirms that case is the one being tested.
        assertTrue("$space px", 3_600_000L * space > Int.MAX_VALUE)
        // The track is cut to the space converted back to time: space × 1000 / pixels per second,
        // within 50 ms.
        assertEquals(space * 1000f / CustomTimelineVideo.defineWidthItemPhoto, track.itemViewData.durationEnd.toFloat(), 50f)
    }

    @Test
    fun aSoundEffectIsBrowsedDownloadedAndAdded() {
        val editor = EditorStart.open(2)
        MusicHost.playerReads(1071)
        val request = pickAudio(editor) { it.viewPickSoundEffect }
        assertEquals(SoundEffectActivity::class.java.name, request.component!!.className)
        val effects = Robolectric.buildActivity(SoundEffectActivity::class.java, request).setup().get()
        MusicHost.await { effects.supportFragmentManager.fragments.any { it is PageSoundEffectMusicFragment && it.view != null } }
        run(500)
        val page = effects.supportFragmentManager.fragments.first { it is PageSoundEffectMusicFragment && it.view != null }
        val list = page.requireView().findViewById<RecyclerView>(R.id.recyclerViewPageMusic)
        // Only bound rows give a holder, so titles holds what is shown; "Pop" must be among them.
        val titles = (0 until list.adapter!!.itemCount).mapNotNull {
            (list.findViewHolderForAdapterPosition(it) as? PageSoundEffectMusicAdapter.ViewHolder)?.txtTitle?.text?.toString()
        }
        val index = titles.indexOf("Pop")
        assertTrue(titles.toString(), index >= 0)
        // A function rather than a value, because the holder at that position can be replaced when
        // the row rebinds after download.
        fun row() = list.findViewHolderForAdapterPosition(index) as PageSoundEffectMusicAdapter.ViewHolder
        row().rootViewItem.performClick()
        run(300)
        val file = File(AppConfig.pathFolderMusic, "sfx_pop.mp3")
        row().btnRequired.performClick()
        // The download is done when the file reaches its full 4511 bytes.
        MusicHost.await { file.length() == 4511L }
        run(300)
        row().btnRequired.performClick()
        run(100)
        result(editor, request, effects)

        MusicHost.await { tracks(editor).size == 1 && tracks(editor)[0].bitmapWaveCurrent != null }
        assertEquals(file.absolutePath, tracks(editor)[0].itemViewData.pathSaveFile)
        assertEquals(1071, tracks(editor)[0].itemViewData.durationEnd)
    }

    /** A track as the music screens hand one back: the device choice and its result. */
    private fun addTrack(editor: MainEditorActivity, file: File, ms: Int): CustomViewItemMusic {
        val before = tracks(editor).size
        // As in pickAudio, but when a track already exists the sheet is reached through the music
        // tools' add button.
        MusicHost.playerReads(ms)
        val request = if (before == 0) pickAudio(editor) { it.viewPickOnDevice } else {
            editor.findViewById<View>(R.id.btnMusic).performClick()
            run(400)
            button(editor, R.id.btnMusicAdd).performClick()
            run(400)
            (ShadowDialog.getLatestDialog() as ViewPickAudioDialogFragment).viewPickOnDevice.performClick()
            run(300)
            shadowOf(editor).nextStartedActivityForResult.intent
        }
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, Intent()
            .putExtra("KEY_DOWNLOAD_MP3", file.absolutePath)
            .putExtra("KEY_PATH_SAVE_MP3", file.absolutePath)
            .putExtra("KEY_PATH_NAME_MP3", file.name))
        MusicHost.await { tracks(editor).size == before + 1 && tracks(editor).last().bitmapWaveCurrent != null }
        run(300)
        return tracks(editor).last()
    }

    private fun touch(view: View, action: Int, x: Float) {
        val time = SystemClock.uptimeMillis()
        // The event is placed at the view's vertical middle, with the same down and event time.
        val event = MotionEvent.obtain(time, time, action, x, view.height / 2f, 0)
        view.dispatchTouchEvent(event)
        event.recycle()
    }

    /** A finger down on [view] at [x], moved by [dx] in steps, then lifted. */
    private fun drag(view: View, x: Float, dx: Float) {
        // A move with no displacement follows the down; then five equal steps reach x + dx, so dx
        // = -100 moves through -20, -40 … -100 before the up.
        touch(view, MotionEvent.ACTION_DOWN, x)
        touch(view, MotionEvent.ACTION_MOVE, x)
        for (i in 1..5) touch(view, MotionEvent.ACTION_MOVE, x + dx * i / 5)
        touch(view, MotionEvent.ACTION_UP, x + dx)
        run(300)
    }

    @Test
    fun aTrackIsTrimmedAtBothEndsAndMovedOnTheTimeline() {
        val editor = EditorStart.open(3)
        val track = addTrack(editor, MusicHost.tone(File(editor.filesDir, "four.mp3"), 4.0), 4000)
        openMusic(editor, track)
        // defineWidthItemPhoto is the width of one second, so drags are measured in seconds.
        val second = CustomTimelineVideo.defineWidthItemPhoto.toFloat()
        val border = editor.managerViewBorderOfItemInTimeLine!!

        // The end handle dragged one second to the left cuts a second off the end ...
        drag(border.btnRightMask!!, 5f, -second)
        // Dragging the end handle left by one second on a 4 s track leaves the end at 3000 ms,
        // within 40.
        assertEquals(3000f, track.itemViewData.durationEnd.toFloat(), 40f)
        // ... the start handle dragged half a second right cuts the start.
        drag(border.btnLeftMask!!, 5f, second / 2)
        assertEquals(500f, track.itemViewData.durationStart.toFloat(), 40f)
        assertEquals(AppUtil.formatSeconds(track.itemViewData.durationStart), track.txtDurationStart!!.text.toString())
        // The view settles at 4 s − 1 s − 0.5 s = 2.5 s wide, within 3 px.
        MusicHost.await { track.viewRoot!!.layoutParams.width.toFloat() in (2.5f * second - 3)..(2.5f * second + 3) }

        // Held, then dragged one second to the right: it starts 30 frames later.
        val start = track.itemViewData.startIndexFrame
        // The long click comes before the drag so the drag moves the track; one second of drag is
        // 30 frames.
        track.viewMaskForTouch!!.performLongClick()
        drag(track.viewMaskForTouch!!, 10f, second)
        assertEquals(start + 30f, track.itemViewData.startIndexFrame.toFloat(), 1f)
        // The view's translationX follows the new start frame converted to pixels.
        assertEquals(CustomViewItem.getPxFromIndexFrame(track.itemViewData.startIndexFrame).toFloat(), track.viewRoot!!.translationX, 3f)
    }

    /** Opens the music tools and selects [track] in them. */
    private fun openMusic(editor: MainEditorActivity, track: CustomViewItemMusic) {
        editor.findViewById<View>(R.id.btnMusic).performClick()
        run(400)
        select(editor, track)
    }

    /** Taps the track until it is the selected one (the music buttons light up). */
    private fun select(editor: MainEditorActivity, track: CustomViewItemMusic) {
        // A tap toggles it: one that still looks selected from before is first unselected.
        for (tap in 1..2) {
            // Selection is shown both by the manager's selected key and by Delete being fully
            // opaque; both must hold.
            if (timeline(editor).getIdHashMapSelected() == track.itemViewData.keyInHasMap &&
                button(editor, R.id.btnMusicDelete).alpha == 1f) break
            track.viewMaskForTouch!!.performClick()
            run(300)
        }
        assertEquals(track.itemViewData.keyInHasMap, timeline(editor).getIdHashMapSelected())
        assertEquals(1f, button(editor, R.id.btnMusicDelete).alpha)
    }

    @Test
    fun aTracksVolumeFadesAndSpeedAreSetAndTheTrackDeleted() {
        val editor = EditorStart.open(3)
        val track = addTrack(editor, MusicHost.tone(File(editor.filesDir, "four.mp3"), 4.0), 4000)
        openMusic(editor, track)
        val music = editor.managerMusic!!

        button(editor, R.id.btnMusicAdjust).performClick()
        run(400)
        val adjust = editor.layoutParentForDetailFunction
        // Setting progress drives the listeners: 40 gives volume 0.4, and the fades take the
        // progress as seconds.
        adjust.findViewById<SeekBar>(R.id.seekBarVolume).progress = 40
        adjust.findViewById<SeekBar>(R.id.seekBarFadeIn).progress = 1
        adjust.findViewById<SeekBar>(R.id.seekBarFadeOut).progress = 2
        assertEquals(0.4f, track.itemViewData.volume)
        assertEquals(1, track.itemViewData.durationFadeIn)
        assertEquals(2, track.itemViewData.durationFadeOut)
        assertEquals("40", adjust.findViewById<TextView>(R.id.txtVolume).text.toString())
        // visible() is needed because Back in the adjust popup shares its id with other popups.
        visible(adjust, R.id.btnBack).performClick()
        run(300)

        // Speed: the ruler's thumb, at 1x, dragged to its right end (2x) halves the track.
        button(editor, R.id.btnMusicSpeed).performClick()
        run(400)
        val ruler = adjust.findViewById<CustomDurationSpeed>(R.id.seekBarDurationSpeed)
        val margin = 30 * editor.resources.displayMetrics.density
        // The ruler's span between 30 dp margins has six steps; 1x sits at step 2 and the right
        // end, step 6, is 2x, so the drag is 4 steps.
        val step = (ruler.width - 2 * margin) / 6
        drag(ruler, margin + 2 * step, 4 * step + margin)
        assertEquals(2f, track.itemViewData.speedAudio)
        // At 2x the 4000 ms track lasts 2000 ms, within 70, and its view becomes two seconds wide.
        assertEquals(2000f, track.itemViewData.durationEnd.toFloat(), 70f)
        run(300)
        assertEquals((2f * CustomTimelineVideo.defineWidthItemPhoto), track.viewRoot!!.layoutParams.width.toFloat(), 4f)

        // Delete asks first.
        button(editor, R.id.btnMusicDelete).performClick()
        run(400)
        assertEquals(editor.getString(R.string.do_you_want_delete_this_music), (visible(adjust, R.id.txtMessage) as TextView).text.toString())
        assertEquals(1, tracks(editor).size)
        // The confirmation popup's apply button carries out the delete, which removes both the
        // item and its view and puts back the "add music" title.
        visible(adjust, R.id.btnApplyForAll).performClick()
        run(500)
        assertEquals(0, tracks(editor).size)
        assertEquals(null, track.viewRoot!!.parent)
        assertEquals(editor.getString(R.string.txt_add_music), editor.layoutAddMusic.findViewById<TextView>(R.id.title).text.toString())
    }

    @Test
    fun anAddAfterAReplaceLeftInTheSheetAddsATrack() {
        val editor = EditorStart.open(3)
        val first = addTrack(editor, MusicHost.tone(File(editor.filesDir, "one.mp3"), 2.0), 2000)
        openMusic(editor, first)
        // Replace opens the "add audio" sheet, which is closed without a choice.
        button(editor, R.id.btnMusicReplace).performClick()
        // Replace opens the sheet, which is dismissed with no choice; the next add must still add
        // a track rather than replace the first.
        run(400)
        (ShadowDialog.getLatestDialog() as ViewPickAudioDialogFragment).dismiss()
        run(300)
        addTrack(editor, MusicHost.tone(File(editor.filesDir, "two.mp3"), 2.0), 2000)
        assertEquals(listOf("one.mp3", "two.mp3"), tracks(editor).map { File(it.itemViewData.pathSaveFile).name }.sorted())
    }

    /** The shown one of the views with [id] under [parent] (the popups share ids). */
    private fun visible(parent: ViewGroup, id: Int): View {
        val found = ArrayList<View>()
        fun walk(v: View) {
            if (v.id == id && v.isShown) found.add(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(parent)
        // single() throws unless exactly one view with the id is shown.
        return found.single()
    }

    @Test
    @Config(shadows = [ShadowMicRecorder::class])
    fun aVoiceOverIsRecordedWhileTheButtonIsHeldAndAddedWhereRecordingStarted() {
        val editor = EditorStart.open(3)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        editor.findViewById<View>(R.id.btnMusic).performClick()
        run(500)
        (ShadowDialog.getLatestDialog() as ViewPickAudioDialogFragment).dismiss()
        run(200)
        EditorStart.seek(45)
        val at = CustomViewMain.indexFrame
        assertEquals(45f, at.toFloat(), 1f)
        button(editor, R.id.btnMusicRecord).performClick()
        run(500)
        val recorder = editor.managerMusic!!.layoutEditorRecorder!!
        assertEquals(View.VISIBLE, recorder.visibility)
        val hold = recorder.findViewById<View>(R.id.btnRecorder)
        MusicHost.playerReads(1500)
        // The long click starts recording; ShadowMicRecorder writes a tone as long as the
        // looper-clock time until the up, hence the 2 s ± 0.5 s checked below.
        assertTrue(hold.performLongClick())
        run(1500)
        touch(hold, MotionEvent.ACTION_UP, 5f)
        MusicHost.await { tracks(editor).size == 1 && tracks(editor)[0].bitmapWaveCurrent != null }
        val voice = tracks(editor)[0].itemViewData
        assertTrue(voice.nameMp3, voice.nameMp3.startsWith("AudioRecording_") && voice.nameMp3.endsWith(".mp3"))
        // The voice track starts at the frame the playhead stood at when recording began.
        assertEquals(at, voice.startIndexFrame)
        assertEquals(2.0, ToolsMedia.probe(File(voice.pathSaveFile)).duration, 0.5)
    }

    @Test
    fun theVoiceChangerTurnsTheTrackIntoItsChangedCopyAndBack() {
        val editor = EditorStart.open(2)
        val source = MusicHost.tone(File(editor.filesDir, "voice.mp3"), 2.0)
        val track = addTrack(editor, source, 2000)
        openMusic(editor, track)
        button(editor, R.id.btnMusicAdjust).performClick()
        run(400)
        val voices = editor.layoutParentForDetailFunction.findViewById<RecyclerView>(R.id.rcViewEffectVoice)
        assertTrue(voices.adapter!!.itemCount > 1)
        voices.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Choosing voice 1 replaces the track's file with a "voice_" copy while pathDefault keeps
        // the source.
        MusicHost.await { tracks(editor).size == 1 && tracks(editor)[0].itemViewData.pathSaveFile.contains("/voice_") }
        val changed = tracks(editor)[0].itemViewData
        assertEquals(1, changed.positionEffectVoice)
        assertEquals(source.absolutePath, changed.pathDefault)
        assertTrue(File(changed.pathSaveFile).isFile)
        // The first voice is the original again.
        select(editor, tracks(editor)[0])
        voices.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        MusicHost.await { tracks(editor).size == 1 && tracks(editor)[0].itemViewData.pathSaveFile == source.absolutePath }
    }
}
