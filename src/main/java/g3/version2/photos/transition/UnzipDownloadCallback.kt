package g3.version2.photos.transition

import g3.version2.photos.transition.utils.ExtractFile

/**
 * Unzips the downloaded file into [pathFileUnZip], then reports the folder of the item
 * and the zip path to [onSuccess].
 */
internal class UnzipDownloadCallback(
    private val pathFileUnZip: String,
    private val onSuccess: (String, String) -> Unit,
    private val item: ItemDataTransition,
    private val pathFileZip: String
) : (String) -> Unit {
    override fun invoke(pathDownload: String) {
        // The item folder is only reported once extraction has finished; the zip is read from the
        // download path plus ".zip".
        ExtractFile {
            onSuccess(
                pathFileUnZip + "/" + item.indexItem,
                pathFileZip
            )
        }.unzip(pathDownload + ".zip", pathFileUnZip)
    }
}
