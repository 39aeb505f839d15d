/*
 * Click handler for the title list: smoothly scrolls the music pager to the tapped index and
 * records it as SoundEffectActivity.pageOld.
 */
package g3.videoeditor.activity

import g3.videoeditor.myinterface.OnItemClickSticker

class PageSelectItemClick(
    private val activity: SoundEffectActivity
) : OnItemClickSticker {
    override fun OnItemClick(position: Int) {
        activity.viewPagerMusic.setCurrentItem(position, true)
        SoundEffectActivity.pageOld = position
    }
}
