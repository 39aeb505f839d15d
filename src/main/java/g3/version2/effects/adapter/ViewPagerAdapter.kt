/*
 * Serves a fixed list of existing fragment instances to a ViewPager2, using each fragment's
 * hashCode as its item id so that getItemId and containsItem agree.
 */
package g3.version2.effects.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

class ViewPagerAdapter (
    fragmentManager: FragmentManager,
    var fragments: List<Fragment>,
    lifecycle: Lifecycle,
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    /**
     * The pager asks this for saved ids; an id matches only while a fragment with that hashCode is
     * still in the list.
     */
    override fun containsItem(itemId: Long): Boolean {
        return fragments.find { frg -> frg.hashCode().toLong() == itemId } != null
    }

    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }

    override fun getItemCount(): Int {
        return fragments.size
    }

    override fun getItemId(position: Int): Long {
        return fragments[position].hashCode().toLong()
    }

    fun getItem(position: Int): Fragment{
        return fragments[position]
    }

}
