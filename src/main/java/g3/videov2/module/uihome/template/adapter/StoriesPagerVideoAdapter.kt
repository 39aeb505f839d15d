/*
 * Supplies ViewPager2 with story-video pages that are all created in the constructor. Each page is
 * a StoryVideoViewFragment built from a DataVideo that carries its own index, the clicked start
 * position and the source lists. createFragment and getItem hand back these pre-built instances by
 * position. loadAds walks the list again and rewrites each fragment's indexList to its current
 * position while keeping the order.
 */
package g3.videov2.module.uihome.template.adapter

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

import g3.videov2.module.uihome.template.firebase.entities.DataVideo
import g3.videov2.module.uihome.template.firebase.entities.Database
import g3.videov2.module.uihome.template.firebase.entities.ListDatum
import g3.videov2.module.uihome.template.firebase.entities.TemplateData
import g3.videov2.module.uihome.template.view.SearchTemplate
import g3.videov2.module.uihome.template.view.fragment.StoryVideoViewFragment

/**
 * Builds one story fragment per entry up front. When isAll is true, the count comes from
 * dataSearch; otherwise it comes from listDataItem.
 */
class StoriesPagerVideoAdapter(
    context: Context,
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    private val database: Database,
    private val templateData: TemplateData,
    isAll: Boolean,
    private val dataSearch: ArrayList<SearchTemplate.SearchData>,
    initPosition: Int,
    private val listDataItem: ArrayList<ListDatum>,
    private val onCheckAds: (Boolean, Int) -> Unit
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    /**
     * Index in this list equals the page position in the pager.
     */
    var fragments = ArrayList<StoryVideoViewFragment>()

    private val useListSize: Boolean = isAll

    private val positionClick: Int = initPosition

    var size = listDataItem.size

    var countAds = 1

    val listItem = ArrayList<StoryVideoViewFragment>()

    private val listPointAds = ArrayList<Int>()

    init {
        if (useListSize) size = dataSearch.size
        for (i in 0 until size) {
            // The loop index i is passed twice, once as the page's position and once as its list
            // index, next to the position the user started from.
            val video = DataVideo(
                database,
                i,
                templateData,
                useListSize,
                dataSearch,
                TypeStory.TYPE_ITEM,
                positionClick,
                i,
                listDataItem
            )

            fragments.add(StoryVideoViewFragment.newInstance(video))
        }
    }

    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }

    fun getItem(position: Int): StoryVideoViewFragment? {
        // Returns null only when the list is empty, so an out-of-range position still throws.
        return if (fragments.isNotEmpty()) fragments[position] else null
    }

    override fun getItemCount(): Int {
        return fragments.size
    }

    override fun getItemId(position: Int): Long {
        return super.getItemId(position)
    }

    enum class TypeStory {
        TYPE_ADS,
        TYPE_ITEM
    }

    /**
     * Copies the fragments into listItem and refills fragments in the same order. Any fragment
     * whose dataVideo is null is kept without getting a new indexList.
     */
    fun loadAds() {
        listItem.clear()
        listPointAds.clear()
        for (i in fragments.indices) {
            val fragment = fragments[i]
            fragment.dataVideo?.indexList = i
            listItem.add(fragment)
        }
        fragments.clear()
        fragments.addAll(listItem)
    }
}
