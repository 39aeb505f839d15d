/*
 * Sorts photo files most recently modified first, and equal timestamps compare as zero.
 */
package g3.videov2.module.uihome.activity

import java.io.File

/** Newest-first photo comparator. */
internal object NewestFirstPhotoComparator : (File, File) -> Int {
    override fun invoke(a: File, b: File): Int {
        return b.lastModified().compareTo(a.lastModified())
    }
}
