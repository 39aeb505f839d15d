/*
 * Shows music files in a list, lets the user pick some by long press or a pick-all toggle, and
 * deletes the picked files. The list, the picked subset, the adapter, the host activity and the
 * callback live in the companion object, so all instances share them, and newInstance must run
 * before the view is created because the click handlers and onViewCreated read mUiHomeActivity.
 * Each pick is tracked twice: the item's isSelected flag and its presence in mListMusicDelete.
 * Every change updates both, then refreshes the adapter and tells the activity the picked count.
 */
package g3.videov2.module.uihome.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.activity.UiHomeActivity
import g3.videov2.module.uihome.adapter.GalleryMusicAdapter
import g3.videov2.module.uihome.appinterface.OnGalleryInterface
import g3.videov2.module.uihome.entities.MusicModel
import g3.videov2.module.uihome.utils.UiHomeAppUtils
import java.io.File

class GalleryMp3Fragment : Fragment() {
    var galleryFrgMusicLayoutPickAll: LinearLayout? = null
    var galleryFrgMusicLayoutEmpty: LinearLayout? = null
    var galleryFrgMusicRv: RecyclerView? = null
    var galleryFrgMusicImgPickAll: ImageView? = null
    var galleryFrgMusicTvPickAll: TextView? = null
    var llAdsMusic: LinearLayout? = null
    var viewAds1: LinearLayout? = null

    /**
     * These values belong to the class, not to one fragment, so a second newInstance call replaces
     * the activity, callback and list contents seen by any earlier instance too.
     */
    companion object {
        lateinit var mUiHomeActivity: UiHomeActivity
        /**
         * Cleared and refilled in place, never reassigned, so the same list object is the one
         * handed to the adapter in fillAdapter.
         */
        var mListMusic: ArrayList<MusicModel> = arrayListOf()
        /**
         * The picked items; its size decides whether a tap opens or toggles an item, whether all
         * are picked, and the count shown by the activity.
         */
        var mListMusicDelete: ArrayList<MusicModel> = arrayListOf()
        var mGalleryMusicAdapter: GalleryMusicAdapter? = null
        var mOnGalleryInterface: OnGalleryInterface? = null
        fun newInstance(
            activity: UiHomeActivity,
            data: ArrayList<MusicModel>,
            callback: OnGalleryInterface?
        ): GalleryMp3Fragment {
            val frg = GalleryMp3Fragment()
            // Reading this lateinit property before the first newInstance call throws
            // UninitializedPropertyAccessException.
            mUiHomeActivity = activity
            mOnGalleryInterface = callback
            mListMusic.clear()
            mListMusic.addAll(data)
            return frg
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.gallery_fragment_music, container, false)
    }

    fun setViewAds(view1: ViewGroup) {
        // Throws ClassCastException if the given view is not a LinearLayout.
        viewAds1 = view1 as LinearLayout
        addAds()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        galleryFrgMusicLayoutPickAll = view.findViewById(R.id.galleryFrgMusicLayoutPickAll)
        galleryFrgMusicLayoutEmpty = view.findViewById(R.id.galleryFrgMusicLayoutEmpty)
        galleryFrgMusicRv = view.findViewById(R.id.galleryFrgMusicRv)
        galleryFrgMusicImgPickAll = view.findViewById(R.id.galleryFrgMusicImgPickAll)
        galleryFrgMusicTvPickAll = view.findViewById(R.id.galleryFrgMusicTvPickAll)
        llAdsMusic = view.findViewById(R.id.llAdsMusic)
        // Runs after the findViewById calls so the empty layout and list visibility set by
        // fillAdapter reach real views.
        fillAdapter()
        addAds()
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            galleryFrgMusicLayoutPickAll!!,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    // With 3 items and 3 picked, a tap clears the picks and hides the activity's
                    // delete bar; with 2 of 3 picked it picks all 3.
                    if (isSelectAll()) {
                        hideChooseDelete()
                        mUiHomeActivity.hideLayoutDelete()
                    } else {
                        selectAll()
                        pickAll()
                    }
                }
            }
        )
    }

    // Moves the shared ad view into this fragment's ad container
    private fun addAds() {
        // Returns without placing the ad if the ad container has not been bound yet; onViewCreated
        // calls this again once it is. setViewAds can call this before onViewCreated runs. Only an
        // empty container takes the ad, so a repeat call keeps the ad already placed.
        if ((llAdsMusic?.childCount ?: return) <= 0) {
            if (viewAds1 != null) {
                val adsContainer = llAdsMusic as ViewGroup
                if (adsContainer.childCount > 0) {
                    adsContainer.removeAllViews()
                }
                // A view can have only one parent, and addView on an attached view throws
                // IllegalStateException, so the ad is detached from its old container first.
                if (viewAds1?.parent != null) {
                    val parentOfAds = viewAds1!!.parent as ViewGroup
                    parentOfAds.removeView(viewAds1)
                }
                llAdsMusic?.addView(viewAds1)
            }
        }
    }

    private fun fillAdapter() {
        // An empty list only switches to the empty state and keeps any earlier adapter; a
        // non-empty list builds a new adapter on every call.
        if (mListMusic.isEmpty()) {
            checkVisibleNoData()
        } else {
            galleryFrgMusicLayoutEmpty?.visibility = View.GONE
            mGalleryMusicAdapter = GalleryMusicAdapter(
                mListMusic,
                onSelectVideo = {
                    if (mListMusicDelete.size > 0) {
                        checkContainsVideo(it)
                    } else {
                        mOnGalleryInterface?.onClickItem(mListMusic[it].pathMusic)
                    }
                },
                onLongTouchVideo = {
                    checkContainsVideo(it)
                }
            )
            galleryFrgMusicRv?.visibility = View.VISIBLE
            galleryFrgMusicRv?.adapter = mGalleryMusicAdapter
        }
    }

    private fun isItemAds(item: MusicModel): Boolean {
        // Always false, so selectAll puts every item into the delete list.
        return false;
    }

    fun setDataAdapter(data: ArrayList<MusicModel>) {
        mListMusic.clear()
        mListMusic.addAll(data)
        fillAdapter()
    }

    private fun checkVisibleNoData() {
        // Only switches to the empty state; if items remain, the visibility set earlier by
        // fillAdapter stays as it is.
        if (mListMusic.isEmpty()) {
            galleryFrgMusicLayoutEmpty?.visibility = View.VISIBLE
            galleryFrgMusicRv?.visibility = View.GONE
        }
    }

    private fun isSelectAll(): Boolean {
        // Compares counts only, so two empty lists also count as all picked.
        return mListMusicDelete.size == mListMusic.size
    }

    /**
     * Toggles one item's pick, then updates the adapter mode, the pick-all bar and the activity's
     * delete bar.
     */
    private fun checkContainsVideo(position: Int) {
        if (!mListMusicDelete.contains(mListMusic[position])) {
            mListMusicDelete.add(mListMusic[position])
            mListMusic[position].isSelected = true
        } else {
            mListMusicDelete.remove(mListMusic[position])
            mListMusic[position].isSelected = false
        }
        if (mListMusicDelete.size > 0) {
            mGalleryMusicAdapter?.isSelected = true
            // The first pick (size 1) redraws every row so the adapter can enter selection mode;
            // later picks only redraw the touched row.
            if (mListMusicDelete.size == 1) {
                mGalleryMusicAdapter?.notifyDataSetChanged()
            }
            showLayoutPickAll()
            mUiHomeActivity.visibleLayoutDelete(mListMusicDelete.size)
            if (isSelectAll()) {
                pickAll()
            } else {
                // Keeps the bar visible but resets the icon and text that showLayoutPickAll just
                // set to the pick-all state.
                hideLayoutPickAll(isHideLayout = false)
            }
        } else {
            // The last pick was removed, so every row is redrawn to leave selection mode and both
            // bars are hidden.
            mGalleryMusicAdapter?.isSelected = false
            mGalleryMusicAdapter?.notifyDataSetChanged()
            hideLayoutPickAll(isHideLayout = true)
            mUiHomeActivity.hideLayoutDelete()
        }
        mGalleryMusicAdapter?.notifyItemChanged(position)
    }

    private fun pickAll() {
        galleryFrgMusicImgPickAll?.setImageResource(R.drawable.gallery_ic_pick)
    }

    private fun hideLayoutPickAll(isHideLayout: Boolean) {
        // Resets the icon and text to the pick-all state; only isHideLayout true also hides the
        // whole bar.
        galleryFrgMusicImgPickAll?.setImageResource(R.drawable.gallery_ic_un_pick)
        galleryFrgMusicTvPickAll?.text =
            mUiHomeActivity.resources.getString(R.string.gallery_pick_all)
        if (isHideLayout) {
            galleryFrgMusicLayoutPickAll?.visibility = View.GONE
        }
    }

    private fun showLayoutPickAll() {
        galleryFrgMusicTvPickAll?.text =
            mUiHomeActivity.resources.getString(R.string.gallery_unpick_all)
        galleryFrgMusicLayoutPickAll?.visibility = View.VISIBLE
    }

    fun selectAll() {
        // Cleared first so repeated calls never add the same item twice.
        mListMusicDelete.clear()
        for (item in mListMusic) {
            item.isSelected = true
            if (!isItemAds(item)) {
                mListMusicDelete.add(item)
            }
        }
        mGalleryMusicAdapter?.isSelected = true
        mGalleryMusicAdapter?.notifyDataSetChanged()
        showLayoutPickAll()
        mUiHomeActivity.visibleLayoutDelete(mListMusicDelete.size)
    }

    fun hideChooseDelete() {
        // Does nothing when nothing is picked. It never hides the activity's delete bar, so
        // callers do that themselves.
        if (mListMusicDelete.size > 0) {
            for (item in mListMusic) {
                item.isSelected = false
            }
            mListMusicDelete.clear()
            mGalleryMusicAdapter?.isSelected = false
            mGalleryMusicAdapter?.notifyDataSetChanged()
            hideLayoutPickAll(isHideLayout = true)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    fun RecyclerView?.getCurrentPosition(): Int {
        // Throws if the layout manager is null or not a LinearLayoutManager; otherwise gives the
        // first visible position, or RecyclerView.NO_POSITION when none is visible.
        return ((this?.layoutManager) as LinearLayoutManager).findFirstVisibleItemPosition()
    }

    fun deleteFileChoose() {
        if (mListMusicDelete.size > 0) {
            try {
                var countSuccess = 0
                var countFail = 0
                // Loops by index over the picked items, so this loop never changes
                // mListMusicDelete; only mListMusic loses the deleted entries.
                for (index in mListMusicDelete.indices) {
                    try {
                        val file = File(mListMusicDelete[index].pathMusic)
                        UiHomeAppUtils().deleteFile(
                            file = file,
                            onDeleteSuccess = {
                                countSuccess++
                                mListMusic.remove(mListMusicDelete[index])
                            },
                            onDeleteFalse = {
                                countFail++
                            }
                        )
                    } catch (e: Exception) {
                        // An error on one file counts as a failure, and the loop goes on to the
                        // next file.
                        countFail++
                    }
                }
                // The toast and the list reset are posted to the UI thread. With 3 picked and 1
                // failing, the counts are 2 successes and 1 failure, which picks the mixed message
                // below.
                mUiHomeActivity.runOnUiThread {
                    if (countFail == 0) {
                        UiHomeAppUtils().showToast(
                            mUiHomeActivity,
                            mUiHomeActivity.resources.getString(R.string.ui_gallery_string_delete_succses)
                        )
                    } else {
                        // The format string takes four arguments in order: success count, a label,
                        // failure count, the same label.
                        val toastHaveError = String.format(
                            mUiHomeActivity.resources.getString(R.string.ui_gallery_string_delete_succses_and_failed),
                            countSuccess,
                            mUiHomeActivity.resources.getString(R.string.gallery_music),
                            countFail,
                            mUiHomeActivity.resources.getString(R.string.gallery_music)
                        )
                        UiHomeAppUtils().showToast(mUiHomeActivity, toastHaveError)
                    }
                    // Clearing the picks also redraws the adapter over the shortened list;
                    // checkVisibleNoData then shows the empty state if every file was removed.
                    hideChooseDelete()
                    checkVisibleNoData()
                    mUiHomeActivity.hideLayoutDelete()
                }
            } catch (e: Exception) {
                // Reached only if the code outside the per-file try throws; it shows a general
                // delete error instead of the counts.
                UiHomeAppUtils().showToast(
                    mUiHomeActivity,
                    mUiHomeActivity.resources.getString(R.string.ui_gallery_error_delete_file_android_Q)
                )
            }
        }
    }
}
