/*
 * Shows a grid of gallery photos and lets the user pick some of them for deletion. All state lives
 * in the companion object: the host activity, the adapter, the callback, the full photo list and
 * the list of picked photos. `newInstance` fills that state, and `onViewCreated` then builds the
 * adapter from it. Taps and the pick-all bar change the picked list. The activity's delete bar is
 * then told how many photos are picked or asked to hide. `deleteFileChoose` removes the picked
 * files, reports the result in a toast, and resets the selection.
 */
package g3.videov2.module.uihome.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.activity.UiHomeActivity
import g3.videov2.module.uihome.adapter.GalleryPhotoAdapter
import g3.videov2.module.uihome.appinterface.OnGalleryInterface
import g3.videov2.module.uihome.entities.GifModel
import g3.videov2.module.uihome.template.firebase.entities.ListDatum
import g3.videov2.module.uihome.utils.UiHomeAppUtils
import java.io.File

class GalleryPhotoFragment : Fragment() {

    /**
     * These fields are shared by every instance of this fragment, so a second `newInstance` call
     * replaces the list, activity and callback that an earlier instance still reads.
     */
    companion object {
        lateinit var mUiHomeActivity: UiHomeActivity
        var mGalleryPhotoAdapter: GalleryPhotoAdapter? = null
        var mOnGalleryInterface: OnGalleryInterface? = null
        var mListPhoto = ArrayList<GifModel>()
        var mListPhotoDelete = ArrayList<GifModel>()

        /**
         * This must run before the fragment's view is created, because `onViewCreated` reaches the
         * `lateinit` `mUiHomeActivity`. `addAll` copies references, so the `GifModel` objects stay
         * shared with the caller's list.
         */
        fun newInstance(
            activity: UiHomeActivity,
            data: ArrayList<GifModel>,
            callback: OnGalleryInterface?
        ): GalleryPhotoFragment {
            mUiHomeActivity = activity
            mOnGalleryInterface = callback
            mListPhoto.clear()
            mListPhoto.addAll(data)
            return GalleryPhotoFragment()
        }
    }

    var galleryFrgPhotoLayoutPickAll: LinearLayout? = null // Layout bọc layout pick all

    var galleryFrgPhotoLayoutEmpty: LinearLayout? = null // Layout View khi không có ảnh nào
    var galleryFrgPhotoRv: RecyclerView? = null // Hiển thị danh sách ảnh dạng list
    var galleryFrgPhotoImgPickAll: ImageView? = null // Image icon left
    var galleryFrgPhotoTvPickAll: TextView? = null // Text pick all - Text un pick all

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.gallery_fragment_photo, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        galleryFrgPhotoLayoutPickAll = view.findViewById(R.id.galleryFrgPhotoLayoutPickAll)
        galleryFrgPhotoLayoutEmpty = view.findViewById(R.id.galleryFrgPhotoLayoutEmpty)
        galleryFrgPhotoRv = view.findViewById(R.id.galleryFrgPhotoRv)
        galleryFrgPhotoImgPickAll = view.findViewById(R.id.galleryFrgPhotoImgPickAll)
        galleryFrgPhotoTvPickAll = view.findViewById(R.id.galleryFrgPhotoTvPickAll)

        fillAdapter()   // Đổ dữ liệu lên adapter

        // The pick-all bar toggles selection. When every non-ad photo is already picked, a tap
        // clears the selection and hides the activity's delete bar. Otherwise it picks everything
        // and switches the icon to the picked state.
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            galleryFrgPhotoLayoutPickAll!!,
            object : OnCustomClickListener {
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
     * Click vào 1 item
     */
    private fun checkContainsVideo(pos: Int) {
        // Toggles whether the photo at `pos` is picked, keeping its `isSelected` flag in step with
        // whether it is in `mListPhotoDelete`.
        if (!mListPhotoDelete.contains(mListPhoto.get(pos))) {
            mListPhotoDelete.add(mListPhoto.get(pos))
            mListPhoto.get(pos).isSelected = true
        } else {
            mListPhotoDelete.remove(mListPhoto.get(pos))
            mListPhoto.get(pos).isSelected = false
        }

        if (mListPhotoDelete.isNotEmpty()) {
            mGalleryPhotoAdapter?.setSelected(true)    // Có chọn mới hiện check box
            // Only when the first photo gets picked does the whole grid need a redraw, so that
            // every cell shows its check box. Later picks refresh just their own cell through the
            // `notifyItemChanged` call below.
            if (mListPhotoDelete.size == 1)
                mGalleryPhotoAdapter?.notifyDataSetChanged()

            showLayoutPickAll()
            mUiHomeActivity.visibleLayoutDelete(mListPhotoDelete.size)
            if (isSelectAll()) {
                pickAll()
            } else {
                // Passing false keeps the pick-all bar on screen while only some photos are
                // picked, and resets it to its not-all-picked look.
                hideLayoutPickAll(false)
            }
        } else {
            // The last pick was removed, so the full redraw hides every check box and the pick-all
            // and delete bars are removed.
            mGalleryPhotoAdapter?.setSelected(false)   // Không chọn thì không hiện check box
            mGalleryPhotoAdapter?.notifyDataSetChanged()
            hideLayoutPickAll(true)
            mUiHomeActivity.hideLayoutDelete()
        }
        mGalleryPhotoAdapter?.notifyItemChanged(pos)
    }

    /**
     * Đỏ dữ liệu lên adapter
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun fillAdapter() {
        // A list holding only ad items is treated as empty. In that case the method returns before
        // an adapter is built, and whatever adapter was set earlier stays on the hidden
        // RecyclerView.
        if (isListEmpty()) {
            checkVisibleNoData()
            return
        }
        galleryFrgPhotoLayoutEmpty?.visibility = View.GONE
        // The first callback opens the photo unless a selection is in progress, in which case it
        // toggles the pick. The second callback always toggles the pick.
        mGalleryPhotoAdapter = GalleryPhotoAdapter(mListPhoto, { pos ->
            if (mListPhotoDelete.size > 0) {//đang có xóa video
                checkContainsVideo(pos)
            } else {
                // A normal tap opens the photo through this class's static mOnGalleryInterface,
                // set in newInstance.
                mOnGalleryInterface?.onClickItem(mListPhoto[pos].pathGif)
            }
        }, { position ->
            checkContainsVideo(position)
        })
        galleryFrgPhotoRv?.visibility = View.VISIBLE
        galleryFrgPhotoRv?.adapter = mGalleryPhotoAdapter
    }

    /**
     * Hiện màn hình Empty - Khi không có ảnh
     */
    private fun checkVisibleNoData() {
        if (isListEmpty()) {
            galleryFrgPhotoLayoutEmpty?.visibility = View.VISIBLE
            galleryFrgPhotoRv?.visibility = View.GONE
        }
    }

    /**
     * Kiểm tra Item phải là quảng cáo hay không
     */
    private fun isItemAds(item: GifModel): Boolean {
        // An item counts as an ad only when its `typeItem` equals `TYPE_ADS`. Ad items are left
        // out of emptiness, pick-all and deletion counts.
        if (ListDatum.TypeTemplate.TYPE_ADS == item.typeItem) {
            return true
        }
        return false
    }

    /**
     * Kiểm tra chỉ có 1 quảng cáo mà không có dữ liệu thì sẽ hiện empty
     */
    private fun isListEmpty(): Boolean {
        val data = ArrayList(mListPhoto.filter { !isItemAds(it) })  // Khong lay ban quang cao
        return data.isEmpty()
    }

    /**
     * Tất cả tấm ảnh đang được chọn
     */
    private fun isSelectAll(): Boolean {
        // This compares only counts. For example, with 5 items of which 1 is an ad, 4 picked
        // photos give true.
        val dataPhotos =
            ArrayList(mListPhoto.filter { !isItemAds(it) }) // Khong lay ban quang cao
        if (mListPhotoDelete.size == dataPhotos.size) {
            return true
        }
        return false
    }

    /**
     * Select All
     */
    fun selectAll() {
        var i = 0
        mListPhotoDelete.clear()
        // Every item, ads included, gets `isSelected` set. Only non-ad items go into
        // `mListPhotoDelete`, so the count sent to the activity excludes ads.
        while (i < mListPhoto.size) {
            mListPhoto[i].isSelected = true
            if (!isItemAds(mListPhoto[i])) {
                mListPhotoDelete.add(mListPhoto[i])
            }
            i++
        }
        mGalleryPhotoAdapter?.setSelected(true)
        mGalleryPhotoAdapter?.notifyDataSetChanged()
        showLayoutPickAll()

        // Hide show layout delete
        mUiHomeActivity.visibleLayoutDelete(mListPhotoDelete.size)
    }

    /**
     * Show layout unpick all
     */
    fun showLayoutPickAll() {
        // While the bar is visible, its label offers to undo the pick. The icon is set separately
        // by `pickAll` or `hideLayoutPickAll`.
        galleryFrgPhotoTvPickAll?.text =
            mUiHomeActivity.resources.getString(R.string.gallery_unpick_all)
        galleryFrgPhotoLayoutPickAll?.visibility = View.VISIBLE
    }

    /**
     * Chọn tắt cả ảnh
     */
    private fun pickAll() {
        galleryFrgPhotoImgPickAll?.setImageResource(R.drawable.gallery_ic_pick)
    }

    /**
     * Delete tấm ảnh được chọn
     */
    @SuppressLint("SetTextI18n")
    fun deleteFileChoose() {
        // With nothing picked, no toast is shown and the selection UI is left as it is.
        if (mListPhotoDelete.size <= 0) return
        var countSuccess = 0
        var countFailed = 0
        try {
            // The loop walks `mListPhotoDelete` and removes each deleted entry from `mListPhoto`
            // only, so the indices into the picked list stay valid throughout.
            for (i in 0 until mListPhotoDelete.size) {
                try {
                    val file = File(mListPhotoDelete.get(i).pathGif)
                    UiHomeAppUtils().deleteFile(file, {
                        countSuccess++
                        mListPhoto.remove(mListPhotoDelete[i])
                    }, {
                        countFailed++
                    })
                } catch (e: Exception) {
                    // A file whose deletion throws is counted as failed, and the loop goes on to
                    // the remaining picks.
                    countFailed++
                }
            }
            // The counts are read when this block runs on the UI thread. For example, 3 successes
            // and 1 failure fill the mixed message as (3, photo word, 1, photo word).
            mUiHomeActivity.runOnUiThread {
                if (countFailed == 0) {
                    UiHomeAppUtils().showToast(
                        mUiHomeActivity,
                        mUiHomeActivity.resources.getString(R.string.ui_gallery_string_delete_succses)
                    )
                } else {
                    val str = String.format(
                        mUiHomeActivity.resources.getString(R.string.ui_gallery_string_delete_succses_and_failed),
                        countSuccess,
                        mUiHomeActivity.resources.getString(R.string.gallery_photo),
                        countFailed,
                        mUiHomeActivity.resources.getString(R.string.gallery_photo)
                    )
                    UiHomeAppUtils().showToast(mUiHomeActivity, str)
                }
                // Clearing the picks, showing the empty view if no photos remain, and hiding the
                // delete bar return the screen to its normal state.
                hideChooseDelete()
                checkVisibleNoData()
                mUiHomeActivity.hideLayoutDelete()
            }
        } catch (e: Exception) {
            UiHomeAppUtils().showToast(
                mUiHomeActivity,
                mUiHomeActivity.resources.getString(R.string.ui_gallery_error_delete_file_android_Q)
            )
        }
    }

    /**
     * Trở về trạng thái trước khi xóa check box cạnh video
     */
    @SuppressLint("NotifyDataSetChanged")
    fun hideChooseDelete() {
        // This does nothing when no photo is picked, so calling it outside selection mode does not
        // redraw the grid.
        if (mListPhotoDelete.size > 0) {
            for (item in mListPhoto)
                item.isSelected = false
            mListPhotoDelete.clear()
            mGalleryPhotoAdapter?.setSelected(false)    // Không chọn thì không hiện check box
            mGalleryPhotoAdapter?.notifyDataSetChanged()
            hideLayoutPickAll(true)
        }
    }

    /**
     * Hide layout unpick all
     */
    fun hideLayoutPickAll(hideLayout: Boolean) {
        // The icon and label are always reset. The bar itself is hidden only when `hideLayout` is
        // true.
        galleryFrgPhotoImgPickAll?.setImageResource(R.drawable.gallery_ic_un_pick)
        galleryFrgPhotoTvPickAll?.text =
            mUiHomeActivity.resources.getString(R.string.gallery_pick_all)
        if (hideLayout) {
            galleryFrgPhotoLayoutPickAll?.visibility = View.GONE
        }
    }

    /**
     * Lấy ra vị trí view đầu tiên đang hiển thị
     */
    fun RecyclerView?.getCurrentPosition(): Int {
        // The receiver must use a `GridLayoutManager`. Otherwise the cast throws instead of
        // returning a position.
        val layoutManager = this?.layoutManager as GridLayoutManager
        return layoutManager.findFirstVisibleItemPosition()
    }

    /**
     * Reload lại dữ liệu của adapter
     */
    fun setDataAdapter(data: ArrayList<GifModel>) {
        // The list is replaced in place and `fillAdapter` builds a fresh adapter, unless only ads
        // remain. `mListPhotoDelete` is not touched here.
        mListPhoto.clear()
        mListPhoto.addAll(data)
        fillAdapter()
    }
}
