/*
 * Callback that delivers either a resulting File or a failure with no details.
 */
package lib.managerstorage

import java.io.File

interface OnDownloadFileListener {
    fun OnSuccessListener(file: File)
    fun OnFailListener()
}
