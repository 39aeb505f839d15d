/*
 * Orders media items by their modified value, in ascending order, using Kotlin's null-aware
 * compareValues.
 */
package g3.module.pickimage.activity

import g3.videov2.module.medialoader.bean.MediaItem
import kotlin.comparisons.compareValues

class MediaItemModifiedComparator: Comparator<MediaItem> {
    override fun compare(first: MediaItem, second: MediaItem): Int = compareValues(first.modified, second.modified)
}
