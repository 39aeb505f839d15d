package g3.module.pickimage

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import org.robolectric.Robolectric
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/**
 * The device's media store for tests: a provider under MediaStore's authority that keeps the rows
 * inserted into its images/video/audio tables (a row without a file gets one under Pictures, as a camera
 * entry does) and answers the queries the media loader makes
 * (the projection asked for, ordered by the sort column; "DESC" reverses it).
 */
class TestMediaStore : ContentProvider() {
    private val tables = mutableMapOf<String, MutableList<ContentValues>>()
    private var nextId = 1L

    override fun onCreate() = true

    private fun table(uri: Uri) = tables.getOrPut(uri.pathSegments.getOrElse(1) { "" }) { mutableListOf() }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val row = ContentValues(values ?: ContentValues())
        val id = nextId++
        row.put(MediaStore.MediaColumns._ID, id)
        // As the platform does for a new entry (the camera's): a file under Pictures named by its title.
        if (!row.containsKey(MediaStore.MediaColumns.DATA)) {
            val name = row.getAsString(MediaStore.MediaColumns.TITLE) ?: "$id"
            row.put(MediaStore.MediaColumns.DATA, File(folder("Pictures"), "$name.jpg").absolutePath)
        }
        table(uri).add(row)
        return ContentUris.withAppendedId(uri, id)
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sortOrder: String?): Cursor {
        var rows = table(uri).toList()
        if (uri.pathSegments.size > 3) rows = rows.filter { it.getAsLong(MediaStore.MediaColumns._ID) == ContentUris.parseId(uri) }
        sortOrder?.split(" ")?.let { order ->
            rows = rows.sortedBy { it.getAsLong(order[0]) ?: 0L }
            if (order.getOrNull(1).equals("DESC", true)) rows = rows.reversed()
        }
        val columns = projection ?: rows.flatMap { it.keySet() }.distinct().toTypedArray()
        val cursor = MatrixCursor(columns)
        rows.forEach { row -> cursor.addRow(columns.map { row.get(it) }) }
        return cursor
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun getType(uri: Uri): String? = null

    companion object {
        fun install(): TestMediaStore = Robolectric.buildContentProvider(TestMediaStore::class.java)
            .create(ProviderInfo().apply { authority = MediaStore.AUTHORITY }).get()

        /** A folder of the shared storage, as the camera or a download would make it. */
        fun folder(name: String): File = File(Environment.getExternalStorageDirectory(), name).apply { mkdirs() }

        /** Writes a [w]x[h] JPEG (PNG for a .png name) of one colour. */
        fun photo(file: File, w: Int = 64, h: Int = 48, color: Int = Color.RED): File {
            val image = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
            image.createGraphics().apply { this.color = java.awt.Color(color); fillRect(0, 0, w, h); dispose() }
            ImageIO.write(image, if (file.name.endsWith(".png")) "png" else "jpg", file)
            return file
        }

        /** A [seconds] long 160x120 clip at 10 fps made with the machine's ffmpeg. */
        fun video(file: File, seconds: Int): File {
            val process = ProcessBuilder("ffmpeg", "-hide_banner", "-nostdin", "-y", "-f", "lavfi", "-i",
                "testsrc=s=160x120:r=10:d=$seconds", "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p",
                file.absolutePath).redirectErrorStream(true).start()
            val out = process.inputStream.bufferedReader().readText()
            check(process.waitFor() == 0) { out }
            return file
        }
    }

    /** Writes a [w]x[h] JPEG (PNG for a .png name) of one colour into [dir] and adds it to the store, modified at [modified] (seconds). */
    fun addPhoto(dir: File, name: String, modified: Long, w: Int = 64, h: Int = 48, color: Int = Color.RED): File {
        val file = photo(File(dir, name), w, h, color)
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row(file, modified))
        return file
    }

    /** Adds a video file already made (ffmpeg) with the size and duration the store reports. */
    fun addVideo(file: File, modified: Long, w: Int, h: Int, durationMs: Long): File {
        insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row(file, modified).apply {
            put(MediaStore.Video.Media.DURATION, durationMs)
            put(MediaStore.MediaColumns.WIDTH, w)
            put(MediaStore.MediaColumns.HEIGHT, h)
        })
        return file
    }

    private fun row(file: File, modified: Long) = ContentValues().apply {
        put(MediaStore.MediaColumns.DATA, file.absolutePath)
        put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
        put(MediaStore.MediaColumns.SIZE, file.length())
        put(MediaStore.MediaColumns.DATE_MODIFIED, modified)
        put(MediaStore.MediaColumns.BUCKET_ID, file.parentFile!!.absolutePath.hashCode().toString())
        put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, file.parentFile!!.name)
    }
}
