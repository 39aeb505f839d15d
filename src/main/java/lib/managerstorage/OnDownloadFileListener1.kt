/*
 * Callback for a File result or a failure, plus progress reported as a Double percent.
 */
package lib.managerstorage

import java.io.File

interface OnDownloadFileListener1 {
    fun OnSuccessListener(file: File)
    fun OnProgressListener(percent: Double)
    fun OnFailListener()
}
