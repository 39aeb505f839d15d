/*
 * Starts an asynchronous file download through PRDownloader and turns its listener callbacks into
 * three lambdas supplied by the caller, one each for progress, completion and failure.
 */
package g3.version2.text.font

import com.downloader.Error
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader

class TextOnDownloadFile {

    companion object{

        fun downloadFileFromServer(url: String, folderSave: String, nameSave: String, extension: String,
                                   onDownloadSuccess: (savePath: String) -> Unit,
                                   onDownloadProgress: (percent: Int) -> Unit,
                                   onDownLoadFailure: () -> Unit): Int {
            // Returns the download id that start hands back. Progress is currentBytes times 100
            // divided by totalBytes, so 512 of 2048 bytes reports 25.
            return PRDownloader.download(url, folderSave, nameSave + extension)
                .build()
                .setOnProgressListener { progress ->
                    onDownloadProgress(((progress?.currentBytes?.times(100)?.div(progress.totalBytes))?.toInt()!!))
                }
                .start(object : OnDownloadListener {
                    override fun onDownloadComplete() {
                        // The path reported is folderSave and nameSave joined by a slash, without
                        // the extension used to name the saved file.
                        onDownloadSuccess("$folderSave/$nameSave")
                    }

                    override fun onError(error: Error?) {
                        onDownLoadFailure()
                    }
                })
        }

    }

}
