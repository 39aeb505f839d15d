/*
 * When the pager settles on a page, this scrolls to and highlights the matching genre title and
 * records the page in SoundEffectActivity.pageOld. It then asks that page's fragment to load its
 * data and take the ad views.
 */
package g3.videoeditor.activity

import androidx.viewpager2.widget.ViewPager2
import g3.videoeditor.music.PageSoundEffectMusicFragment

class MusicPageChangeCallback(private val activity: SoundEffectActivity) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        // libraryMusicModel and its listGenreEn must be non-null here, or the !! calls throw.
        activity.autoScrollPositionTitle(
            position,
            activity.libraryMusicModel!!.listGenreEn!!.size,
            activity.recyclerViewTitleLibraryMusic
        )
        activity.titleLibraryMusicAdapter?.also {
            it.setIndexSelected1(position)
        }
        SoundEffectActivity.pageOld = position
        // A page index outside the adapter's items is caught and printed, and that page then loads
        // no data.
        try {
            (activity.pagerAdapter?.getItem(position) as PageSoundEffectMusicFragment).loadData()
            if (null != activity.viewAds1) {
                (activity.pagerAdapter?.getItem(position) as PageSoundEffectMusicFragment).setViewAds(
                    activity.viewAds1!!,
                    activity.viewAds2!!
                )
            }
        } catch (e: IndexOutOfBoundsException) {
            print(e)
        }
    }
}
