/*
 * Extracts every entry of a zip archive under a target directory, creating folders as needed. Any
 * entry whose path resolves outside that directory is rejected. On success it passes the extracted
 * folder path to the callback given at construction. Every exception inside the try is swallowed,
 * so on failure the callback simply never fires.
 */
package g3.version2.photos.transition.utils

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipFile

class ExtractFile(private val onSuccess: (String) -> Unit) {

    @Throws(Exception::class)
    fun unzip(zipFilePath: String?, unzipAtLocation: String) {
        // A null path fails here, before the try, so that exception reaches the caller.
        val archive = File(zipFilePath)
        try {
            ZipFile(archive).use { zipFile ->
            val entries = zipFile.entries()
            while (entries.hasMoreElements()) {
                unzipEntry(zipFile, entries.nextElement() as ZipEntry, unzipAtLocation) {}
            }
            // The first entry names the extracted folder
            val folderName = (zipFile.entries().nextElement() as ZipEntry).name
            onSuccess("$unzipAtLocation$folderName")
            }
        } catch (e: Exception) {
        }
    }

    /**
     * A failed mkdirs throws RuntimeException, which unzip's catch absorbs.
     */
    private fun createDir(dir: File) {
        if (dir.exists()) {
            return
        }
        if (!dir.mkdirs()) {
            throw RuntimeException("Can not create dir $dir")
        }
    }

    @Throws(IOException::class)
    private fun resolveEntryFile(outputDir: String, entryName: String): File {
        // Compares canonical paths, so ".." and links are resolved first. Example: base "/out"
        // with entry "../x" gives "/x", which is rejected. The trailing separator on the prefix
        // keeps "/out2/a" from passing as inside "/out".
        val basePath = File(outputDir, "").canonicalPath
        val target = File(outputDir, entryName)
        val targetPath = target.canonicalPath
        val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        if (targetPath != basePath && !targetPath.startsWith(prefix)) {
            throw IOException("Entry is outside of the target dir: $entryName")
        }
        return target
    }

    @Throws(IOException::class)
    private fun unzipEntry(zipfile: ZipFile, entry: ZipEntry, outputDir: String, onSuccess: () -> Unit) {
        if (entry.isDirectory) {
            createDir(resolveEntryFile(outputDir, entry.name))
            return
        }
        val outputFile = resolveEntryFile(outputDir, entry.name)
        if (!outputFile.parentFile.exists()) {
            createDir(outputFile.parentFile)
        }
        val inputStream = BufferedInputStream(zipfile.getInputStream(entry))
        val outputStream = BufferedOutputStream(FileOutputStream(outputFile))
        try {
            try {
                var c = inputStream.read()
                while (c != -1) {
                    outputStream.write(c)
                    c = inputStream.read()
                }
            } finally {
                outputStream.close()
                inputStream.close()
            }
        } finally {
            outputStream.close()
            inputStream.close()
            onSuccess()
        }
    }


}
