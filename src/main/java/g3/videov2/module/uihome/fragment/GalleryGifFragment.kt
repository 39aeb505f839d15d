/*
 * Shows the saved GIFs in a two-column staggered grid, with ad placeholder entries mixed in, and
 * lets the user pick GIFs and delete their files. The GIF list, the picked list, the host activity
 * and the click callback live in companion fields that newInstance fills before the view exists.
 * onViewCreated binds the views and builds the adapter from that shared list. A long press, or a
 * tap while something is already picked, toggles an item in or out of mListGifDelete and updates
 * the pick-all bar and the host's delete bar. deleteFileChoose removes the picked files and then
 * resets selection on the UI thread.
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
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.activity.UiHomeActivity
import g3.videov2.module.uihome.adapter.GalleryGifAdapter
import g3.videov2.module.uihome.appinterface.OnGalleryInterface
import g3.videov2.module.uihome.entities.GifModel
import g3.videov2.module.uihome.template.firebase.entities.ListDatum
import g3.videov2.module.uihome.utils.UiHomeAppUtils
import java.io.File

class GalleryGifFragment : Fragment() {
    /**
     * View references stay null until onViewCreated binds them, so every use goes through a safe
     * call except the pick-all listener setup.
     */
    var galleryFrgGifLayoutPickAll: LinearLayout? = null
    var galleryFrgGifImgPickAll: ImageView? = null
    var galleryFrgGifLayoutEmpty: LinearLayout? = null
    var galleryFrgGifRv: RecyclerView? = null
    var galleryFrgGifTvPickAll: TextView? = null

    /**
     * Stays null while the list holds no real GIFs, because fillAdapter only creates it in the
     * non-empty branch.
     */
    var mGalleryGifAdapter: GalleryGifAdapter? = null
    /**
     * Scratch buffer that loadAds fills and then copies back into mListGif.
     */
    val listItem = arrayListOf<GifModel>()

    companion object {
        // The fragment keeps no state of its own here: the arguments are copied into companion
        // fields, so a later call replaces the data for every instance.
        fun newInstance(activity : UiHomeActivity, data : ArrayList<GifModel>, callback : OnGalleryInterface?): GalleryGifFragment {
            val fragment = GalleryGifFragment()
            mUiHomeActivity = activity
            mOnGalleryInterface = callback
            mListGif.clear()
            mListGif.addAll(data)
            return fragment
        }

        var mOnGalleryInterface: OnGalleryInterface? = null
        // Must be set through newInstance before any method that reads resources or calls the host
        // runs, or a lateinit access error is thrown.
        lateinit var mUiHomeActivity: UiHomeActivity
        // Holds GIF entries and ad entries together, so adapter positions index this list
        // directly.
        var mListGif = arrayListOf<GifModel>()
        // Holds only GIF entries, never ad entries; a non-empty list means the fragment is in
        // selection mode.
        var mListGifDelete = arrayListOf<GifModel>()
    }

    /**
     * Toggles the item at pos in the picked list and flips its isSelected flag to match, then
     * updates the bars and adapter for the new count.
     */
    private fun checkContainsVideo(pos: Int) {
        val item: GifModel
        if (!mListGifDelete.contains(mListGif[pos])) {
            item = mListGif[pos]
            mListGifDelete.add(item)
            mListGif[pos].isSelected = true
        } else {
            item = mListGif[pos]
            mListGifDelete.remove(item)
            mListGif[pos].isSelected = false
        }

        if (mListGifDelete.size > 0) {
            mGalleryGifAdapter?.setSelected(true)
            // The first pick switches the adapter into selection mode, so every cell is redrawn
            // and not just the tapped one.
            if (mListGifDelete.size == 1) {
                mGalleryGifAdapter?.notifyDataSetChanged()
            }
            showLayoutPickAll()
            mUiHomeActivity.visibleLayoutDelete(mListGifDelete.size)

            // For example, with 5 GIFs and one ad, the fifth pick makes isSelectAll true and the
            // pick-all icon turns to the picked state.
            if (isSelectAll()) {
                pickAll()
            } else {
                hideLayoutPickAll(false)
            }
        } else {
            // Unpicking the last item leaves selection mode and redraws the whole grid.
            mGalleryGifAdapter?.setSelected(false)
            mGalleryGifAdapter?.notifyDataSetChanged()
            hideLayoutPickAll(true)
            mUiHomeActivity.hideLayoutDelete()
        }

        mGalleryGifAdapter?.notifyItemChanged(pos)
    }

    /**
     * Only switches to the empty state and never switches back; fillAdapter handles the non-empty
     * case.
     */
    private fun checkVisibleNoData() {
        if (isListEmpty()) {
            galleryFrgGifLayoutEmpty?.visibility = View.VISIBLE
            galleryFrgGifRv?.visibility = View.GONE
        }
    }

    /**
     * Ad slots are inserted before the adapter is built, so positions the adapter reports already
     * count the ad entries.
     */
    private fun fillAdapter() {
        if (isListEmpty()) {
            checkVisibleNoData()
        } else {
            loadAds()
            galleryFrgGifLayoutEmpty?.visibility = View.GONE
            val manager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            galleryFrgGifRv?.setHasFixedSize(true)
            galleryFrgGifRv?.layoutManager = manager
            // A plain tap opens the GIF by its path unless selection mode is active, in which case
            // it toggles the pick; a long press always toggles.
            mGalleryGifAdapter = GalleryGifAdapter(mListGif,
                { i1 ->
                    if (mListGifDelete.size > 0) {
                        checkContainsVideo(i1)
                    } else {
                        mOnGalleryInterface?.onClickItem(mListGif[i1].pathGif)
                    }
                },
                { i1 ->
                    checkContainsVideo(i1)
                })
            galleryFrgGifRv?.visibility = View.VISIBLE
            galleryFrgGifRv?.adapter = mGalleryGifAdapter
        }
    }

    private fun isItemAds(item: GifModel): Boolean {
        return ListDatum.TypeTemplate.TYPE_ADS == item.typeItem
    }

    /**
     * Ad entries are ignored, so a list that holds only ad placeholders counts as empty.
     */
    private fun isListEmpty(): Boolean {
        return mListGif.filter { item ->
            !(item.typeItem == ListDatum.TypeTemplate.TYPE_ADS)
        }.isEmpty()
    }

    /**
     * Compares counts only, which holds because the picked list never contains ad entries.
     */
    private fun isSelectAll(): Boolean {
        val list = mListGif.filter { item ->
            !(item.typeItem == ListDatum.TypeTemplate.TYPE_ADS)
        }
        return mListGifDelete.size == list.size
    }

    private fun pickAll() {
        galleryFrgGifImgPickAll?.setImageResource(R.drawable.gallery_ic_pick)
    }

    /**
     * Each picked file is deleted one at a time, and a failure or exception on one file does not
     * stop the loop. Files that are deleted are also removed from mListGif.
     */
    fun deleteFileChoose() {
        if (mListGifDelete.size > 0) {
            var countSuccess = 0
            var countFailed = 0
            try {
                for (i in 0..<mListGifDelete.size) {
                    try {
                        val file = File(mListGifDelete[i].pathGif)
                        UiHomeAppUtils().deleteFile(file, {
                            countSuccess += 1
                            mListGif.remove(mListGifDelete[i])
                        }, {
                            countFailed += 1
                        })
                    } catch (e: Exception) {
                        countFailed += 1
                    }
                }
                // The result toast and the UI reset are posted to the main thread. The failure
                // message takes four values: the success count, the GIF label, the failure count
                // and the GIF label again.
                mUiHomeActivity.runOnUiThread {
                    if (countFailed == 0)
                        UiHomeAppUtils().showToast(mUiHomeActivity, mUiHomeActivity.resources.getString(R.string.ui_gallery_string_delete_succses))
                    else
                        UiHomeAppUtils().showToast(
                            mUiHomeActivity,
                            String.format(
                                mUiHomeActivity.resources.getString(R.string.ui_gallery_string_delete_succses_and_failed),
                                countSuccess,
                                mUiHomeActivity.resources.getString(R.string.gallery_gif),
                                countFailed,
                                mUiHomeActivity.resources.getString(R.string.gallery_gif)
                            )
                        )
                    // Clears the picks and redraws the adapter, which shows that the deleted
                    // entries are gone.
                    hideChooseDelete()
                    checkVisibleNoData()
                    mUiHomeActivity.hideLayoutDelete()
                }
            } catch (e: Exception) {
                // Reached only if something outside the per-file try throws.
                UiHomeAppUtils().showToast(
                    mUiHomeActivity,
                    mUiHomeActivity.resources.getString(R.string.ui_gallery_error_delete_file_android_Q)
                )
            }
        }
    }

    fun RecyclerView?.getCurrentPosition(): Int {
        return (this?.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
    }

    /**
     * Does nothing when nothing is picked; otherwise it unflags every entry, including ads, and
     * leaves selection mode.
     */
    fun hideChooseDelete() {
        if (mListGifDelete.size > 0) {
            for (x in mListGif) {
                x.isSelected = false
            }
            mListGifDelete.clear()
            mGalleryGifAdapter?.setSelected(false)
            mGalleryGifAdapter?.notifyDataSetChanged()
            hideLayoutPickAll(true)
        }
    }

    /**
     * Always resets the icon and label to the unpicked state; the bar itself is hidden only when
     * hideLayout is true.
     */
    fun hideLayoutPickAll(hideLayout: Boolean) {
        galleryFrgGifImgPickAll?.setImageResource(R.drawable.gallery_ic_un_pick)
        galleryFrgGifTvPickAll?.text = mUiHomeActivity.resources.getString(R.string.gallery_pick_all)
        if (hideLayout) {
            galleryFrgGifLayoutPickAll?.visibility = View.GONE
        }
    }

    fun loadAds() {
        listItem.clear()
        // Old ad entries are removed first, so calling this again does not add a second set of
        // ads.
        mListGif.removeAll { isItemAds(it) }
        var nativeAdsShowNormal = false
        var count = 0
        // An ad slot goes before the second item and then before every sixth item after it
        for (i in mListGif.indices) {
            // Once the first ad is placed, count starts at 1 for the second GIF. For 10 GIFs the
            // result is GIF0, ad, GIF1 to GIF6, ad, GIF7 to GIF9, which is 12 entries.
            if (i == 1) {
                listItem.add(GifModel("", "", 0, false).apply { typeItem = ListDatum.TypeTemplate.TYPE_ADS })
                nativeAdsShowNormal = true
            }
            // When count reaches 7 it is reset to 1, so the counting restarts with the GIF that
            // follows the new ad.
            if (nativeAdsShowNormal)
                count++

            if (count == 7) {
                listItem.add(GifModel("", "", 0, false).apply { typeItem = ListDatum.TypeTemplate.TYPE_ADS })
                count = 1
            }
            listItem.add(mListGif[i])
        }
        // Replaces the shared list in place, so any adapter already holding the same list instance
        // sees the new order.
        mListGif.clear()
        mListGif.addAll(listItem)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.gallery_fragment_gif, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        galleryFrgGifLayoutPickAll = view.findViewById(R.id.galleryFrgGifLayoutPickAll)
        galleryFrgGifImgPickAll = view.findViewById(R.id.galleryFrgGifImgPickAll)
        galleryFrgGifLayoutEmpty = view.findViewById(R.id.galleryFrgGifLayoutEmpty)
        galleryFrgGifRv = view.findViewById(R.id.galleryFrgGifRv)
        galleryFrgGifTvPickAll = view.findViewById(R.id.galleryFrgGifTvPickAll)

        fillAdapter()
        // Tapping the bar when all GIFs are picked clears everything and hides the host's delete
        // bar; otherwise it picks every GIF.
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(galleryFrgGifLayoutPickAll!!, object: OnCustomClickListener {
            override fun onCustomClick(v: View?, event: MotionEvent?) {
                if (isSelectAll()) {
                    hideChooseDelete()
                    mUiHomeActivity.hideLayoutDelete()
                } else {
                    selectAll()
                    pickAll()
                }
            }
        })
    }

    /**
     * Ad entries are flagged as selected too, but only GIFs go into the picked list, which keeps
     * the isSelectAll count comparison valid.
     */
    fun selectAll() {
        mListGifDelete.clear()
        for (x in mListGif) {
            x.isSelected = true
            if (isItemAds(x).not())
                mListGifDelete.add(x)
        }
        mGalleryGifAdapter?.setSelected(true)
        mGalleryGifAdapter?.notifyDataSetChanged()
        showLayoutPickAll()
        mUiHomeActivity.visibleLayoutDelete(mListGifDelete.size)
    }

    /**
     * Replaces the shared list and rebuilds the adapter, which also inserts the ad slots again.
     */
    fun setDataAdapter(data: ArrayList<GifModel>) {
        mListGif.clear()
        mListGif.addAll(data)
        fillAdapter()
    }

    /**
     * Shows the bar with the unpick-all label; the icon is set separately by pickAll or
     * hideLayoutPickAll.
     */
    fun showLayoutPickAll() {
        galleryFrgGifTvPickAll?.text = mUiHomeActivity.resources.getString(R.string.gallery_unpick_all)
        galleryFrgGifLayoutPickAll?.visibility = View.VISIBLE
    }
}
