package g3.version2.music

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.media.MediaRecorder
import android.net.Uri
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import org.robolectric.Robolectric
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewConfiguration
import g3.version2.CustomTimelineVideo
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.EditorStart
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaRecorder
import java.io.File
import java.util.concurrent.TimeUnit

/** The device's sound for the music tests: tones made with the machine's ffmpeg, players, the microphone. */
object MusicHost {

    fun ffmpeg(vararg args: String) {
        val process = ProcessBuilder(listOf("ffmpeg", "-hide_banner", "-nostdin", "-v", "error", "-y") + args)
            .redirectErrorStream(true).redirectInput(File("/dev/null")).start()
        val out = process.inputStream.bufferedReader().readText()
        check(process.waitFor(60, TimeUnit.SECONDS) && process.exitValue() == 0) { "ffmpeg ${args.toList()}: $out" }
    }

    /** A [seconds] long mp3 tone of [frequency] Hz. */
    fun tone(file: File, seconds: Double, frequency: Int = 440): File {
        file.parentFile?.mkdirs()
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=$frequency:duration=$seconds", "-c:a", "libmp3lame", file.absolutePath)
        return file
    }

    /**
     * The length in ms the host's MediaPlayer reports for what it opens next (Robolectric's player
     * knows no file by itself; the editor opens tracks through a file descriptor).
     */
    fun playerReads(ms: Int) {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(ms, 0) }
    }

    /** Runs the editor's threads and main looper until [done], at most [ms]. */
    fun await(ms: Long = 30_000, done: () -> Boolean) = EditorStart.until("the editor", ms, done)
}

/**
 * The microphone for Robolectric's MediaRecorder, the host here: what is "recorded" between start
 * and stop (by the looper's clock) is written on stop as an AAC file to the output path, as a device does.
 */
@Implements(MediaRecorder::class)
class ShadowMicRecorder : ShadowMediaRecorder() {
    private var startedAt = 0L

    @Implementation
    override fun start() {
        super.start()
        startedAt = SystemClock.uptimeMillis()
    }

    @Implementation
    override fun stop() {
        super.stop()
        val seconds = maxOf(200L, SystemClock.uptimeMillis() - startedAt) / 1000.0
        MusicHost.ffmpeg("-f", "lavfi", "-i", "sine=frequency=300:duration=$seconds", "-c:a", "aac", "-f", "mp4", outputPath)
    }
}

/**
 * The device's shared storage behind MediaStore, for the export: a new entry is the file
 * RELATIVE_PATH/DISPLAY_NAME under the external storage, written through openFile, as on a device.
 */
class SharedMediaStore : ContentProvider() {
    private val files = HashMap<Long, File>()

    override fun onCreate() = true

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val id = files.size + 1L
        files[id] = File(Environment.getExternalStorageDirectory(),
            values!!.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) + "/" + values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
        return ContentUris.withAppendedId(uri, id)
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val file = files[ContentUris.parseId(uri)]!!
        file.parentFile?.mkdirs()
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sortOrder: String?): Cursor =
        MatrixCursor(projection ?: arrayOf(MediaStore.MediaColumns._ID))

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun getType(uri: Uri): String? = null

    companion object {
        fun install(): SharedMediaStore = Robolectric.buildContentProvider(SharedMediaStore::class.java)
            .create(ProviderInfo().apply { authority = MediaStore.AUTHORITY }).get()
    }
}
