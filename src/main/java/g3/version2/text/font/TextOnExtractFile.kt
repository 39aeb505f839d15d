/*
 * Extracts a zip archive into a newly made folder and reports either the folder path or a failure
 * through the two constructor lambdas. Each public unzip builds the destination with createDir,
 * streams every non-directory entry through unzipEntry, and then passes the path, without a
 * trailing slash, to onSuccess. Any exception on that path, including a rejected entry, is logged
 * and turned into one onError call instead of being thrown.
 */
package g3.version2.text.font

import android.util.Log
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipFile

class TextOnExtractFile(
    private val onSuccess: (String) -> Unit,
    private val onError: () -> Unit
) {

    /**
     * mkdir creates only the last level of the path. If it fails because parents are missing or
     * the folder already exists, mkdirs is tried. The result is ignored, so an existing folder is
     * reused.
     */
    private fun createDir(path: String, nameFolder: String): File {
        val dir = File(path, nameFolder)
        if (!dir.mkdir()) {
            dir.mkdirs()
        }
        return dir
    }

    /**
     * Used for the parent folders of entries. A failed mkdirs throws here, and the catch in unzip
     * turns that into onError.
     */
    private fun createDir(dir: File) {
        if (dir.exists()) {
            return
        }

        if (!dir.mkdirs()) {
            throw RuntimeException("Can not create dir $dir")
        }
    }

    /**
     * Removes an '/' character in the last position
     */
    private fun removeEndPathWithFileSeparator(path: String): String {
        // For example, "a/b/" becomes "a/b". Only one trailing slash is removed.
        return if (path.endsWith("/")) path.substring(0, path.length - 1) else path
    }

    private fun unzipEntry(zipFile: ZipFile, entry: ZipEntry, outputDir: String) {
        if (entry.isDirectory) {
            return
        }

        val file = File(outputDir, entry.name)
        // Reject entries whose path would escape the output folder
        if (!file.canonicalPath.startsWith(File(outputDir).canonicalPath + File.separator)) {
            throw IOException("Entry is outside of the target dir: ${entry.name}")
        }
        if (!file.parentFile.exists()) {
            createDir(file.parentFile)
        }

        // Copies one byte at a time. use closes both streams even if a read or write throws.
        BufferedInputStream(zipFile.getInputStream(entry)).use { `in` ->
            BufferedOutputStream(FileOutputStream(file)).use { out ->
                var c: Int = `in`.read()
                while (c != -1) {
                    out.write(c)
                    c = `in`.read()
                }
            }
        }
    }

    @Throws(java.lang.Exception::class)
    fun unzip(zipFilePath: String, unzipAtLocation: String, nameFolder: String) {
        Log.e("TAG", "zipFilePath = $zipFilePath")
        val archive = File(zipFilePath)
        try {
            // use closes the ZipFile before onSuccess runs. The block returns the destination
            // folder.
            val fileOut = ZipFile(archive).use { zipfile ->
                val e = zipfile.entries()
                val fileOut = createDir(unzipAtLocation, nameFolder)
                while (e.hasMoreElements()) {
                    val entry = e.nextElement() as ZipEntry
                    unzipEntry(zipfile, entry, fileOut.absolutePath)
                }
                fileOut
            }

            // onSuccess is inside the try, so an exception thrown by the callback also leads to
            // onError.
            onSuccess(removeEndPathWithFileSeparator(fileOut.absolutePath))
        } catch (e: Exception) {
            Log.e("TAG", "AnimStickerExtractFile Exception = $e")

            onError()
        }

    }

    /**
     *  This will export a zip inside a folder with given name
     */
    @Throws(java.lang.Exception::class)
    fun unzip(zipFilePath: String, unzipAtLocation: String, parentFolder: String, nameFolder: String) {
        Log.e("TAG", "zipFilePath = $zipFilePath")

        val archive = File(zipFilePath)
        try {
            val fileOut = ZipFile(archive).use { zipfile ->
                val e = zipfile.entries()
                // The folders are nested, for example unzipAtLocation/fonts/arial. If fonts is
                // missing, mkdir fails and the mkdirs fallback creates both levels.
                val fileOut = createDir(unzipAtLocation, parentFolder + File.separator + nameFolder)
                while (e.hasMoreElements()) {
                    val entry = e.nextElement() as ZipEntry
                    unzipEntry(zipfile, entry, fileOut.absolutePath)
                }
                fileOut
            }

            onSuccess(removeEndPathWithFileSeparator(fileOut.absolutePath))
        } catch (e: Exception) {
            Log.e("TAG", "AnimStickerExtractFile Exception = $e")

            onError()
        }

    }
}
