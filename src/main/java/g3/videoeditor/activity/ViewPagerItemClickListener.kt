/*
 * Title-strip click handler that scrolls the pager to the tapped genre with animation and records
 * that index in the static pageOld.
 */
package g3.videoeditor.activity

import g3.videoeditor.myinterface.OnItemClickSticker

class ViewPagerItemClickListener(
    private val activity: LibraryMusicActivity
) : OnItemClickSticker {

    override fun OnItemClick(position: Int) {
        activity.viewPagerMusic.setCurrentItem(position, true)
        LibraryMusicActivity.pageOld = position
    }

}
