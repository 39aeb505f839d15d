package g3.videov2.module.toolsvideo

import android.content.ContentUris
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.media.MediaScannerConnection
import android.provider.MediaStore
import android.net.Uri
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.util.concurrent.TimeUnit

/** Test media made and read with the machine's ffmpeg/ffprobe. */
object ToolsMedia {

    private fun run(vararg command: String): String {
        val log = File.createTempFile("run", ".txt")
        try {
            val process = ProcessBuilder(*command).redirectErrorStream(true)
                .redirectInput(File("/dev/null")).redirectOutput(log).start()
            val ended = process.waitFor(60, TimeUnit.SECONDS)
            if (!ended) process.destroyForcibly()
            val out = log.readText()
            check(ended && process.exitValue() == 0) { "${command.toList()} failed:\n$out" }
            return out
        } finally {
            log.delete()
        }
    }

    /**
     * A [seconds] long [width]x[height] clip at 10 fps whose luma grows frame by frame (frame n has Y = 20 + 8n),
     * with a 440 Hz tone when [audio].
     */
    fun video(file: File, seconds: Int = 2, audio: Boolean = true, width: Int = 160, height: Int = 120): File {
        file.parentFile?.mkdirs()
        val args = mutableListOf("ffmpeg", "-hide_banner", "-nostdin", "-y", "-f", "lavfi", "-i",
            "color=c=black:s=${width}x$height:r=10:d=$seconds,format=gray,geq=lum='20+8*N',format=yuv420p")
        if (audio) args += listOf("-f", "lavfi", "-i", "sine=frequency=440:sample_rate=44100:duration=$seconds")
        args += listOf("-c:v", "libx264", "-preset", "ultrafast", "-g", "1")
        if (audio) args += listOf("-c:a", "aac", "-shortest")
        args += file.absolutePath
        run(*args.toTypedArray())
        return file
    }

    /** A [seconds] long mp3 tone, louder than the clips' tone. */
    fun mp3(file: File, seconds: Int): File {
        file.parentFile?.mkdirs()
        run("ffmpeg", "-hide_banner", "-nostdin", "-y", "-f", "lavfi", "-i", "sine=frequency=660:duration=$seconds,volume=4",
            "-c:a", "libmp3lame", file.absolutePath)
        return file
    }

    /** What ffprobe reads of a file. */
    class Probe(val format: String, val duration: Double, val streams: List<Map<String, String>>, val tags: Map<String, String>) {
        val video get() = streams.firstOrNull { it["codec_type"] == "video" }
        val audio get() = streams.firstOrNull { it["codec_type"] == "audio" }
        val width get() = video?.get("width")?.toInt() ?: 0
        val height get() = video?.get("height")?.toInt() ?: 0
        /** Clockwise degrees the picture is turned when shown. */
        val rotation get() = video?.get("rotation")?.toDouble()?.toInt()?.let { (360 - it) % 360 }
            ?: video?.get("TAG:rotate")?.toInt() ?: 0
        fun durationOf(type: String) = streams.first { it["codec_type"] == type }["duration"]!!.toDouble()
    }

    fun probe(file: File): Probe {
        val out = run("ffprobe", "-v", "error", "-show_format", "-show_streams", file.absolutePath)
        val streams = ArrayList<Map<String, String>>()
        var format = ""
        var duration = 0.0
        val tags = HashMap<String, String>()
        var section: MutableMap<String, String>? = null
        for (line in out.lines()) {
            when {
                line == "[STREAM]" -> section = HashMap()
                line == "[/STREAM]" -> { streams += section!!; section = null }
                line == "[FORMAT]" -> section = HashMap()
                line == "[/FORMAT]" -> {
                    format = section!!["format_name"]!!
                    duration = section["duration"]?.toDoubleOrNull() ?: 0.0
                    section.filterKeys { it.startsWith("TAG:") }.forEach { (k, v) -> tags[k.removePrefix("TAG:")] = v }
                    section = null
                }
                line.contains('=') -> section?.put(line.substringBefore('='), line.substringAfter('='))
            }
        }
        return Probe(format, duration, streams, tags)
    }

    /** The mean luma of each video frame, in order. */
    fun frameLumas(file: File): List<Double> {
        val out = run("ffprobe", "-v", "error", "-f", "lavfi", "-i", "movie=${file.absolutePath},signalstats",
            "-show_entries", "frame_tags=lavfi.signalstats.YAVG", "-of", "csv=p=0")
        return out.lines().mapNotNull { it.trim().toDoubleOrNull() }
    }

    /** The loudest sample of a file's sound from [from] to [to] seconds, in dB. */
    fun maxVolume(file: File, from: Double = 0.0, to: Double = 1e6): Double {
        val out = run("ffmpeg", "-hide_banner", "-nostdin", "-i", file.absolutePath,
            "-af", "atrim=$from:$to,volumedetect", "-f", "null", "-")
        return Regex("max_volume: (-?[0-9.]+|-inf) dB").find(out)!!.groupValues[1].let { if (it == "-inf") -1000.0 else it.toDouble() }
    }

    /** The metadata MediaMetadataRetriever gives for a file, read with ffprobe; empty when unreadable. */
    fun retrieverMetadata(path: String): Map<Int, String> {
        if (!File(path).isFile) return emptyMap()
        val probe = try {
            probe(File(path))
        } catch (e: IllegalStateException) {
            return emptyMap()
        }
        val data = HashMap<Int, String>()
        data[MediaMetadataRetriever.METADATA_KEY_DURATION] = (probe.duration * 1000).toLong().toString()
        data[MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO] = if (probe.audio != null) "yes" else "no"
        probe.video?.let {
            data[MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO] = "yes"
            data[MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH] = probe.width.toString()
            data[MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT] = probe.height.toString()
            data[MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION] = probe.rotation.toString()
        }
        return data
    }

    /** The frame of a file at [timeUs] as a PNG decoded into a Bitmap; null when there is none. */
    fun frame(path: String, timeUs: Long): Bitmap? {
        val png = File.createTempFile("frame", ".png")
        return try {
            run("ffmpeg", "-hide_banner", "-nostdin", "-y", "-ss", String.format(java.util.Locale.US, "%.3f", timeUs / 1e6),
                "-i", path, "-frames:v", "1", png.absolutePath)
            png.readBytes().let { if (it.isEmpty()) null else BitmapFactory.decodeByteArray(it, 0, it.size) }
        } catch (e: IllegalStateException) {
            null
        } finally {
            png.delete()
        }
    }
}

/**
 * MediaMetadataRetriever for tests: a real file set as the data source gets the metadata and frames
 * ffprobe/ffmpeg read from it (Robolectric's shadow answers only what a test added).
 */
@Implements(MediaMetadataRetriever::class)
class ShadowProbedRetriever : ShadowMediaMetadataRetriever() {
    private var path: String? = null

    private fun register(source: DataSource, path: String?) {
        this.path = path
        if (path != null) {
            for ((key, value) in ToolsMedia.retrieverMetadata(path)) addMetadata(source, key, value)
        }
    }

    @Implementation
    override fun setDataSource(path: String) {
        register(DataSource.toDataSource(path), path)
        super.setDataSource(path)
    }

    @Implementation
    override fun setDataSource(context: Context, uri: Uri) {
        register(DataSource.toDataSource(context, uri), uri.path)
        super.setDataSource(context, uri)
    }

    @Implementation
    override fun getFrameAtTime(timeUs: Long, option: Int): Bitmap? {
        return super.getFrameAtTime(timeUs, option) ?: path?.let { ToolsMedia.frame(it, timeUs) }
    }
}

/**
 * The system's media scanner for tests: like the device, it reports each scanned file to the
 * listener from a thread of its own (Robolectric's shadow only records the paths).
 */
@Implements(MediaScannerConnection::class)
class ShadowReportingMediaScanner {
    companion object {
        @JvmStatic
        @Implementation
        fun scanFile(context: Context, paths: Array<String>?, mimeTypes: Array<String>?, callback: MediaScannerConnection.OnScanCompletedListener?) {
            if (paths == null || callback == null) return
            Thread {
                paths.forEachIndexed { i, path ->
                    callback.onScanCompleted(path, ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), i + 1L))
                }
            }.start()
        }
    }
}
