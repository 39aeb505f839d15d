/*
 * Shows a two-column staggered grid of videos with ad slots mixed in, and lets the user select
 * videos and delete their files. State lives in companion fields shared by every instance.
 * newInstance must run before the view is created, because it sets the lateinit activity used by
 * the selection and delete steps. Taps go from the adapter callbacks into checkContainsVideo,
 * which keeps mListVideoDelete, each item's isSelected flag, the pick-all bar and the activity's
 * delete bar in step. deleteFileChoose then removes the selected files and clears the selection.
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
import g3.videov2.module.uihome.adapter.GalleryVideoAdapter
import g3.videov2.module.uihome.appinterface.OnGalleryInterface
import g3.videov2.module.uihome.entities.VideoModel
import g3.videov2.module.uihome.template.firebase.entities.ListDatum
import g3.videov2.module.uihome.utils.UiHomeAppUtils
import java.io.File

class GalleryVideoFragment : Fragment () {

    companion object {
        /**
         * Set only by newInstance; reading it earlier throws because it is lateinit.
         */
        lateinit var mUiHomeActivity : UiHomeActivity
        /**
         * Holds the videos plus any ad placeholders inserted by loadAds, so adapter positions
         * index into this list, ads included.
         */
        var mListVideo = ArrayList<VideoModel> ()

        /**
         * Selected videos; ad placeholders are never added here by selectAll, so its size is
         * compared with the non-ad count.
         */
        var mListVideoDelete = ArrayList<VideoModel> ()
        var mGalleryVideoAdapter: GalleryVideoAdapter? = null

        var mOnGalleryInterface : OnGalleryInterface? = null

        /**
         * Replaces the shared list contents with a copy of data's elements rather than keeping the
         * caller's list.
         */
        fun newInstance(activity: UiHomeActivity, data: ArrayList<VideoModel>, callback : OnGalleryInterface?) : GalleryVideoFragment {
            val f = GalleryVideoFragment()
            mUiHomeActivity = activity

            mOnGalleryInterface = callback

            mListVideo.clear()
            mListVideo.addAll(data)
            return f
        }
    }

    /*truong hop add quang cao*/
    val listItem = arrayListOf<VideoModel>()

    /*các view trong layout*/
    var galleryFrgVideoLayoutPickAll : LinearLayout? = null
    var galleryFrgVideoImgPickAll : ImageView? = null
    var galleryFrgVideoLayoutEmpty : LinearLayout? = null
    var galleryFrgVideoRv : RecyclerView? = null
    var galleryFrgVideoTvPickAll: TextView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.gallery_fragment_video, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        galleryFrgVideoLayoutPickAll = view.findViewById(R.id.galleryFrgVideoLayoutPickAll)
        galleryFrgVideoImgPickAll = view.findViewById(R.id.galleryFrgVideoImgPickAll)
        galleryFrgVideoLayoutEmpty = view.findViewById(R.id.galleryFrgVideoLayoutEmpty)
        galleryFrgVideoRv = view.findViewById(R.id.galleryFrgVideoRv)
        galleryFrgVideoTvPickAll = view.findViewById(R.id.galleryFrgVideoTvPickAll)

        fillAdapter()

        // The pick-all control toggles. If every video is already selected, it clears the
        // selection and hides the delete bar. Otherwise it selects everything and shows the picked
        // icon.
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(galleryFrgVideoLayoutPickAll!!, object : OnCustomClickListener {
            override fun onCustomClick(v: View, event: MotionEvent) {
                if (isSelectAll()
                ) {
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
     * Only shows the empty state; fillAdapter is what hides it again when data exists.
     */
    private fun checkVisibleNoData(){
        if (isListEmpty()){
            galleryFrgVideoLayoutEmpty?.visibility = View.VISIBLE
            galleryFrgVideoRv?.visibility = View.GONE
        }
    }

    /*Check kiem tra xem neu file nay trong danh sach con thi xoa di, chua thi them vao*/
    private fun checkContainsVideo(position: Int){
        // Toggles membership. Equality is whatever VideoModel.equals defines, so two equal models
        // count as the same selection.
        if (!mListVideoDelete.contains(mListVideo[position])){
            mListVideoDelete.add(mListVideo[position])
            mListVideo[position].isSelected = true
        } else {
            mListVideoDelete.remove(mListVideo[position])
            mListVideo[position].isSelected = false
        }
        // While anything is selected, the adapter is in selection mode. The full refresh happens
        // only on the first selection, so every cell can switch to selection mode once, and later
        // toggles refresh just one cell.
        if (mListVideoDelete.size > 0){
            mGalleryVideoAdapter?.setSelected(true)
            if (mListVideoDelete.size == 1){
                mGalleryVideoAdapter?.notifyDataSetChanged()
            }
            showLayoutPickAll()
            mUiHomeActivity.visibleLayoutDelete(mListVideoDelete.size)
            // After this toggle, the icon shows picked only when every non-ad video is selected.
            if (isSelectAll()){
                pickAll()
            } else {
                hideLayoutPickAll(false)
            }
        } else {
            // The last deselection leaves selection mode, so every cell is redrawn and both bars
            // are hidden.
            mGalleryVideoAdapter?.setSelected(false)
            mGalleryVideoAdapter?.notifyDataSetChanged()
            hideLayoutPickAll(true)
            mUiHomeActivity.hideLayoutDelete()
        }
        mGalleryVideoAdapter?.notifyItemChanged(position)
    }

    /*prepare for ads*/
    fun loadAds (){
        // Existing ads are stripped first, so repeated calls do not stack extra ad slots.
        listItem.clear()
        mListVideo.removeAll { isItemAds(it) }

        var i = 0
        var p = 0
        // One ad goes before the second video, then one after every six more. For 14 videos this
        // gives v0, ad, v1–v6, ad, v7–v12, ad, v13, which is 17 items. Lists of zero or one video
        // get no ad.
        for (item in mListVideo.indices){
            if (item == 1){
                val videoModel1 = VideoModel("", "", 0L, false)
                videoModel1.typeItem = ListDatum.TypeTemplate.TYPE_ADS
                listItem.add(videoModel1)
                // From here on p counts videos since the last ad. When p reaches 7 it is reset to
                // 1, so the video that follows is counted as the first of the next run.
                i = 1 //marker
            }

            //then insert an ad after every 6 videos
            if (i != 0) p++

            if (p == 7) {
                val videoModel2 = VideoModel("", "", 0L, false)
                videoModel2.typeItem = ListDatum.TypeTemplate.TYPE_ADS
                listItem.add(videoModel2)
                p = 1
            }

            val videoModel = mListVideo[item]

            listItem.add(videoModel)
        }
        mListVideo.clear()
        mListVideo.addAll(listItem)
    }

    /*fill data adapter*/
    private fun fillAdapter(){
        // Emptiness ignores ad placeholders, so a list holding only ads still shows the empty
        // state.
        if (isListEmpty()){
            checkVisibleNoData()
        } else {
            loadAds()
            galleryFrgVideoLayoutEmpty?.visibility = View.GONE
            // A new adapter is built on every call, replacing the shared adapter reference used by
            // the other methods.
            val mLLManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            galleryFrgVideoRv?.setHasFixedSize(true)
            galleryFrgVideoRv?.layoutManager = mLLManager
            mGalleryVideoAdapter = GalleryVideoAdapter(mListVideo,
                {position ->
                    if (mListVideoDelete.size > 0){
                        checkContainsVideo(position)
                    } else {
                        mOnGalleryInterface?.onClickItem(mListVideo[position].pathVideo)
                    }
                },
                {position ->
                    checkContainsVideo(position)
                }
            )
            galleryFrgVideoRv?.visibility = View.VISIBLE
            galleryFrgVideoRv?.adapter = mGalleryVideoAdapter
        }
    }

    private fun isItemAds(videoModel: VideoModel) : Boolean{
        return ListDatum.TypeTemplate.TYPE_ADS == videoModel.typeItem
    }

    private fun isListEmpty() : Boolean{
        // Counts non-ad items only; an empty list or one with only ads returns true.
        var list = arrayListOf<VideoModel> ()
        for (item in mListVideo) {
            if (item.typeItem != ListDatum.TypeTemplate.TYPE_ADS) list.add(item)
        }
        return list.isEmpty()
    }

    /*Kiem tra xem tat ca video co dc chon het hay khong*/
    private fun isSelectAll(): Boolean{
        var list = arrayListOf<VideoModel> ()
        for (item in mListVideo) {
            if (item.typeItem != ListDatum.TypeTemplate.TYPE_ADS) list.add(item)
        }
        // With no videos and no selection, 0 equals 0, so this also reports true.
        return mListVideoDelete.size == list.size
    }

    private fun pickAll(){
        galleryFrgVideoImgPickAll?.setImageResource(R.drawable.gallery_ic_pick)
    }

    /**
     * Resets the icon to unpicked and the label to the pick-all text. The bar is hidden only when
     * isHide is true, so it stays visible during a partial selection.
     */
    private fun hideLayoutPickAll(isHide : Boolean){
        galleryFrgVideoImgPickAll?.setImageResource(R.drawable.gallery_ic_un_pick)
        galleryFrgVideoTvPickAll?.text = mUiHomeActivity.resources.getString(R.string.gallery_pick_all)
        if (isHide) galleryFrgVideoLayoutPickAll?.visibility = View.GONE
    }

    private fun showLayoutPickAll() {
        galleryFrgVideoTvPickAll?.text = mUiHomeActivity.resources.getString(R.string.gallery_unpick_all)
        galleryFrgVideoLayoutPickAll?.visibility = View.VISIBLE
    }

    /*Bo chon list cac file hien tai*/
    fun hideChooseDelete() : Unit{
        // Does nothing when nothing is selected, so the bar and adapter are left untouched in that
        // case.
        if (mListVideoDelete.size > 0){
            for (item in mListVideo) {
                item.isSelected = false
            }
            mListVideoDelete.clear()
            mGalleryVideoAdapter?.setSelected(false)
            mGalleryVideoAdapter?.notifyDataSetChanged()
            hideLayoutPickAll(true)
        }
    }

    /*Chon tat cac video*/
    fun selectAll (){
        // Ads get isSelected set too, but only real videos enter the delete list, keeping its size
        // equal to the non-ad count.
        mListVideoDelete.clear()
        for (item in mListVideo) {
            item.isSelected = true
            if (!isItemAds( item)) mListVideoDelete.add(item)
        }
        mGalleryVideoAdapter?.setSelected(true)
        mGalleryVideoAdapter?.notifyDataSetChanged()
        showLayoutPickAll()
        mUiHomeActivity.visibleLayoutDelete(mListVideoDelete.size)
    }

    /*Xoa file video duoc chon*/
    fun deleteFileChoose(){
        if (mListVideoDelete.size > 0){
            // Per-file counters feed the summary toast. A file whose deletion throws is counted as
            // failed, and the loop continues with the next file.
            var check_failed = 0
            var check_success = 0
            try {
                for (item in mListVideoDelete.indices){
                    try {
                        val file = File(mListVideoDelete[item].pathVideo)
                        UiHomeAppUtils().deleteFile(file,
                            onDeleteSuccess = {
                                check_success++
                                mListVideo.remove(mListVideoDelete[item])
                            },
                            onDeleteFalse = {
                                check_failed++
                            }
                        )
                    } catch (e : Exception){
                        check_failed++
                    }
                }
                // The summary runs on the UI thread. It shows the plain success text only when
                // nothing failed; otherwise it shows a formatted message with both counts. It then
                // clears the selection, shows the empty state if no videos remain, and hides the
                // delete bar.
                mUiHomeActivity.runOnUiThread {
                    if (check_failed == 0){
                        UiHomeAppUtils().showToast(mUiHomeActivity, mUiHomeActivity.resources.getString(R.string.ui_gallery_string_delete_succses))
                    } else {
                        val content = String.format(mUiHomeActivity.resources.getString(R.string.ui_gallery_string_delete_succses_and_failed),
                            check_success, mUiHomeActivity.resources.getString(R.string.gallery_video),
                            check_failed, mUiHomeActivity.resources.getString(R.string.gallery_video)
                        )
                        UiHomeAppUtils().showToast(mUiHomeActivity, content)
                    }
                    hideChooseDelete()
                    checkVisibleNoData()
                    mUiHomeActivity.hideLayoutDelete()
                }
            } catch (e : Exception){
                // Reached only if something outside the per-file try throws, including while
                // posting the summary.
                UiHomeAppUtils().showToast(mUiHomeActivity, mUiHomeActivity.resources.getString(R.string.ui_gallery_error_delete_file_android_Q))
            }

        }
    }

    /**
     * Replaces the data and rebuilds the adapter; loadAds inserts the ad slots again for the new
     * list.
     */
    fun setDataAdapter (data: ArrayList<VideoModel>){
        mListVideo.clear()
        mListVideo.addAll(data)
        fillAdapter()
    }

    fun RecyclerView?.getCurrentPosition(): Int {
        // Returns the first visible position reported by the layout manager, after casting it to
        // LinearLayoutManager.
        return (this?.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
    }

}
