package g3.module.creativeframemagic.ui.utils

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.Collections
import java.util.zip.ZipEntry
import java.util.zip.ZipFile

import lib.mylibutils.MyLog

/**
 * Unzips an archive into a directory and reports the path of the first entry on success.
 */
class ExtractFile {
    private val onSuccess: (String) -> Unit

    constructor(onSuccess: (String) -> Unit) {
        this.onSuccess = onSuccess
    }

    private fun createDir(dir: File) {
        if (dir.exists()) {
            return
        }
        if (!dir.mkdirs()) {
            throw RuntimeException("Can not create dir $dir")
        }
    }

    private fun unzipEntry(
        zipfile: ZipFile,
        entry: ZipEntry,
        outputDir: String,
        onSuccess: () -> Unit
    ) {
        // Skip entries that would resolve outside the output directory
        val outputRoot = File(outputDir).canonicalPath + File.separator
        // Entries whose canonical path would fall outside the output root are skipped; the
        // trailing separator keeps a sibling like "out2" from matching "out".
        if (!File(outputDir, entry.name).canonicalPath.startsWith(outputRoot)) {
            return
        }
        if (entry.isDirectory) {
            createDir(File(
                outputDir,
                entry.name
            ))
            return
        }
        val outputFile = File(
            outputDir,
            entry.name
        )
        // Parent directories may be absent when the archive lists files without their directory
        // entries.
        if (!outputFile!!.parentFile.exists()) {
            createDir(
                outputFile!!.parentFile
            )
        }
        val inputStream = BufferedInputStream(
            zipfile.getInputStream(
                entry
            )
        )
        val outputStream = BufferedOutputStream(
            FileOutputStream(
                outputFile
            )
        )
        try {
            var c = inputStream!!.read()
            while (c != -1) {
                outputStream.write(c)
                c = inputStream!!.read()
            }
        } finally {
            outputStream.close()
            inputStream!!.close()
            // Runs in finally, so the per-entry callback fires even when copying throws.
            onSuccess.invoke()
        }
    }

    fun unzip(zipFilePath: String?, unzipAtLocation: String) {
        val archive = File(zipFilePath)
        try {
            val zipfile = ZipFile(
                archive
            )
            for (e in Collections.list(zipfile.entries())) {
                unzipEntry(
                    zipfile,
                    e,
                    unzipAtLocation
                ) {
                    MyLog.d("LOC_VP_ZIP", "zipfile=$zipfile")
                }
            }
            // Reports the first entry name joined to the target, usually the archive's top-level
            // folder; an empty archive throws here and is swallowed by the catch below.
            onSuccess.invoke(
                "$unzipAtLocation/${
                    Collections.list(zipfile.entries())[0].name
                }"
            )
        } catch (e: java.lang.Exception) {
        }

    }
}
