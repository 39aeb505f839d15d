/*
 * ViewPager2 callback that keeps the genre title strip, the selected title index and the static
 * pageOld in step with the selected page. It then has that page's fragment load its data and, when
 * viewAds1 exists, passes it both ad views.
 */
package g3.videoeditor.activity

import androidx.viewpager2.widget.ViewPager2
import g3.videoeditor.music.PageLibraryMusicFragment

class PageChangeListener(
    private val activity: LibraryMusicActivity
) : ViewPager2.OnPageChangeCallback() {

    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        // The !! calls throw when libraryMusicModel or its listGenreEn is null.
        activity.autoScrollPositionTitle(
            position,
            activity.libraryMusicModel!!.listGenreEn!!.size,
            activity.recyclerViewTitleLibraryMusic
        )
        activity.titleLibraryMusicAdapter?.setIndexSelected1(position)
        LibraryMusicActivity.pageOld = position
        // Only IndexOutOfBoundsException is caught, so a page index the adapter lacks just skips
        // loading.
        try {
            (activity.pagerAdapter?.getItem(position) as PageLibraryMusicFragment).loadData()
            if (activity.viewAds1 != null) {
                (activity.pagerAdapter!!.getItem(position) as PageLibraryMusicFragment).setViewAds(
                    activity.viewAds1!!,
                    activity.viewAds2!!
                )
            }
        } catch (e: IndexOutOfBoundsException) {
            print(e)
        }
    }

}
