package g3.version2.music

import android.app.Activity
import android.net.Uri
import g3.videoeditor.AppStart
import g3.videoeditor.util.FFMPEG
import g3.videov2.module.toolsvideo.ToolsMedia
import lorvatec.android.audio_mixer.manage.Input
import lorvatec.android.audio_mixer.manage.MixerAudioManage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.io.IOException

/**
 * The audio commands the export's merge chain runs on every track (FFMPEG.kt: volume, fade in,
 * fade out, speed; the mixer: trim, offset), each through the FFmpeg stand-in on a generated tone.
 */
@RunWith(RobolectricTestRunner::class)
class AudioCommandsTest {
    private val dir = File(RuntimeEnvironment.getApplication().filesDir, "audio_rules").apply { mkdirs() }
    private val tone = ToolsMedia.mp3(File(dir, "tone.mp3"), 3)

    /** Runs [command] with its (onDone, onFail) pair and waits for one of them on the main thread. */
    private fun run(command: (() -> Unit, () -> Unit) -> Unit): Boolean {
        var result: Boolean? = null
        command({ result = true }, { result = false })
        val end = System.currentTimeMillis() + 30_000
        while (result == null && System.currentTimeMillis() < end) {
            AppStart.idle()
            Thread.sleep(10)
        }
        return result ?: throw AssertionError("no callback")
    }

    private fun out(name: String) = File(dir, name).absolutePath

    @Test
    fun fadesRampTheStartUpAndTheEndDown() {
        assertTrue(run { done, fail -> FFMPEG.fadeInMp3(tone.path, out("in.mp3"), 2, done, fail) })
        val faded = File(out("in.mp3"))
        assertTrue(ToolsMedia.maxVolume(faded, 0.0, 0.2) < ToolsMedia.maxVolume(faded, 2.2, 2.8) - 15)
        assertEquals(3.0, ToolsMedia.probe(faded).duration, 0.1)

        // The fade-out starts at the given second and lasts the given seconds.
        assertTrue(run { done, fail -> FFMPEG.fadeOutMp3(tone.path, out("out.mp3"), 1, 2, done, fail) })
        val out = File(out("out.mp3"))
        assertEquals(ToolsMedia.maxVolume(tone, 0.5, 1.5), ToolsMedia.maxVolume(out, 0.5, 1.5), 1.0)
        assertTrue(ToolsMedia.maxVolume(out, 2.85, 3.0) < ToolsMedia.maxVolume(out, 0.5, 1.5) - 15)
    }

    @Test
    fun speedChangesTheLengthAndVolumeTheLevel() {
        assertTrue(run { done, fail -> FFMPEG.speedMp3(tone.path, out("fast.mp3"), 2f, done, fail) })
        assertEquals(1.5, ToolsMedia.probe(File(out("fast.mp3"))).duration, 0.1)
        assertTrue(run { done, fail -> FFMPEG.speedMp3(tone.path, out("slow.mp3"), 0.5f, done, fail) })
        assertEquals(6.0, ToolsMedia.probe(File(out("slow.mp3"))).duration, 0.1)

        assertTrue(run { done, fail -> FFMPEG.volumeMp3(tone.path, out("half.mp3"), 0.5f, done, fail) })
        assertEquals(ToolsMedia.maxVolume(tone) - 6.0, ToolsMedia.maxVolume(File(out("half.mp3"))), 1.0)
        // Volume 1 is a plain copy, done before the call returns.
        var copied = false
        FFMPEG.volumeMp3(tone.path, out("same.mp3"), 1f, { copied = true }, {})
        assertTrue(copied)
        assertEquals(tone.length(), File(out("same.mp3")).length())
    }

    @Test
    fun theMixerTrimsEachTrackAndPlacesItAtItsOffset() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val second = ToolsMedia.mp3(File(dir, "second.mp3"), 2)
        // The first track's 1 s..2 s at 0 s, the second track whole from 1.5 s: 3.5 s of sound
        // with a silent gap from 1 s to 1.5 s.
        val inputs = arrayListOf(
            Input(Uri.fromFile(tone), 0, 0, 1_000_000, 2_000_000),
            Input(Uri.fromFile(second), 0, 1_500_000, 0, 0)
        )
        var mixed: String? = null
        MixerAudioManage(activity, {}) { mixed = it }.runMixerAudio(inputs, out("mix.mp3"))
        val end = System.currentTimeMillis() + 30_000
        while (mixed == null && System.currentTimeMillis() < end) {
            AppStart.idle()
            Thread.sleep(10)
        }
        val mix = File(mixed!!)
        assertEquals(3.5, ToolsMedia.probe(mix).duration, 0.1)
        assertTrue(ToolsMedia.maxVolume(mix, 0.1, 0.9) > -10)
        assertTrue(ToolsMedia.maxVolume(mix, 1.1, 1.4) < -60)
        assertTrue(ToolsMedia.maxVolume(mix, 1.6, 3.4) > -10)
    }

    @Test
    fun aMixWithNoReadableTrackReportsItsError() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val gone = arrayListOf(Input(Uri.fromFile(File(dir, "gone.mp3")), 0, 0, 0, 0))
        // The caller hears of it, instead of waiting for an end that never comes.
        assertThrows(IOException::class.java) {
            MixerAudioManage(activity, {}) {}.runMixerAudio(gone, out("none.mp3"))
        }
        // So does a mix with one unreadable track among readable ones, rather than mixing without it.
        val partly = arrayListOf(Input(Uri.fromFile(tone), 0, 0, 0, 0), gone[0])
        assertThrows(IOException::class.java) {
            MixerAudioManage(activity, {}) {}.runMixerAudio(partly, out("part.mp3"))
        }
    }
}
