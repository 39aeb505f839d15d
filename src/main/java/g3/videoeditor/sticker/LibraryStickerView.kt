/*
 * Builds a sticker picker panel. On construction it inflates its layout, shows a loading popup and
 * requests the sticker library from APIFactory. The success callback builds a horizontal title
 * strip and a ViewPager2 of sticker pages from the same category list. The strip has an extra
 * gallery-pick entry at index 0, so a strip index is always the page index plus one. A gallery
 * pick goes through a result launcher registered on the host activity, and its result is passed to
 * callBackFinish before the panel hides.
 */
package g3.videoeditor.sticker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.activity.MainPickImageActivity
import g3.videoeditor.database.APIFactory
import g3.videoeditor.database.ItemStickerModel
import g3.videoeditor.database.StickerModel
import g3.videoeditor.myinterface.OnItemClickSticker
import g3.videoeditor.popup.PopupLoading
import lib.mylibutils.MyLog
import lib.mylibutils.OnCustomClickListener
import zensaria.util.T
import g3.module.pickimage.activity.PickImageActivity

/**
 * The context must be a MainEditorActivity, because init and onCreate cast it to that type, to
 * Activity and to FragmentActivity; any other context throws ClassCastException.
 */
class LibraryStickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr), OnCustomClickListener{

    companion object {
        const val TAG = "LibraryStickerView"
        const val PICK_IMAGE_STICKER = 11201
        /**
         * These companion fields are shared by every instance; in this code only onPageSelected
         * and clearCache write pageOld.
         */
        var isAutoScrollToPositionOld = false
        var pageOld = 0
        var positionOld = -1
        /**
         * Resets only pageOld and positionOld; isAutoScrollToPositionOld keeps its value.
         */
        fun clearCache(){
            pageOld = 0
            positionOld = -1
        }
    }
    /**
     * Must be assigned before a gallery pick returns, or the result callback throws
     * UninitializedPropertyAccessException.
     */
    lateinit var callBackFinish: (tmbUrl: String, orgUrl: String, createBy: String, type: TypeSticker) -> Unit
    lateinit var imgBackSticker: ImageView
    lateinit var viewPagerSticker: ViewPager2
    lateinit var recyclerViewTitleLibrarySticker: RecyclerView
    lateinit var rootStickerView: RelativeLayout
    var stickerModel: StickerModel? = null
    var titleLibraryExposureAdapter: TitleLibraryStickerAdapter? = null
    var apiFactory: APIFactory? = null
    var resultLauncher: ActivityResultLauncher<Intent>? = null
    var onBack: () -> Unit = {}
    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.library_sticker_activity, this, true)
        imgBackSticker = findViewById(R.id.imgBackSticker)
        viewPagerSticker = findViewById(R.id.viewPagerSticker)
        recyclerViewTitleLibrarySticker = findViewById(R.id.recyclerViewTitleLibrarySticker)
        rootStickerView = findViewById(R.id.rootStickerView)
        isAutoScrollToPositionOld = true
        onCreate()
        listener()

        // registerForActivityResult must run before the activity reaches STARTED, so this view has
        // to be constructed while the activity is being created.
        resultLauncher = (context as MainEditorActivity).registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // There are no request codes
                val data: Intent? = result.data
                val extras = data?.extras
                // Only the first returned path is used, as both the thumbnail and the original
                // URL, with an empty creator and type ONE_PHOTO.
                val pathImage = extras?.getStringArrayList("KEY_GET_IMAGE")
                if(pathImage != null && pathImage.isNotEmpty()){
                    callBackFinish.invoke(pathImage[0], pathImage[0], "", TypeSticker.ONE_PHOTO)
                    show(false)
                }
            }
        }
    }

    private fun listener(){
        // Tapping the backdrop closes the panel the same way the back image does.
        rootStickerView.setOnClickListener {
            show(false)
            onBack.invoke()
        }
        imgBackSticker.setOnClickListener {
            show(false)
            onBack.invoke()
        }
    }
    private fun onCreate() {
        val popupLoading = PopupLoading(context as Activity){}
        popupLoading.show()
        apiFactory = APIFactory(context)
        // The first lambda handles a loaded library and the second a failure; both dismiss the
        // loading popup.
        apiFactory?.getListLibrarySticker({
            stickerModel = it
            val list = ArrayList<ItemStickerModel>()
            list.addAll(stickerModel!!.list!!)
            // A blank item is inserted as the gallery-pick slot. For example, 5 categories give a
            // strip of 6 titles.
            list.add(0, ItemStickerModel())

            titleLibraryExposureAdapter =
                TitleLibraryStickerAdapter(context as FragmentActivity, list, stickerModel!!)
            titleLibraryExposureAdapter?.onItemClick = (object : OnItemClickSticker {
                override fun OnItemClick(position: Int) {
                    if(position == 0){
                        pickImages()
                    }else{
                        // Converts a strip index to a page index: tapping title 3 opens page 2.
                        viewPagerSticker.setCurrentItem(position - 1, true)
                    }
                }
            })
            recyclerViewTitleLibrarySticker.adapter = titleLibraryExposureAdapter
            recyclerViewTitleLibrarySticker.layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            val viewPagerAdapter = StickerViewPagerAdapter(context as FragmentActivity)
            viewPagerSticker.adapter = viewPagerAdapter
            viewPagerSticker.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    MyLog.d("LOC_VP_SCROLL", "position=" + position)
                    // Page 0 scrolls the strip to its start, so the gallery-pick entry stays
                    // visible.
                    if (position == 0) {
                        recyclerViewTitleLibrarySticker.scrollToPosition(position)
                    } else {
                        // The title list has the pick-image item at index 0
                        autoScrollPositionTitle(
                            position + 1,
                            list.size,
                            recyclerViewTitleLibrarySticker
                        )
                    }
                    // Shifts by one so that the highlight lands on this page's title and not on
                    // the title before it.
                    titleLibraryExposureAdapter?.setIndexSelected1(position + 1)
                    pageOld = position
                }
            })
            popupLoading.dismiss()
        }, {
            popupLoading.dismiss()
            T.show(R.string.download_fail)
        })
    }
    fun pickImages() {
        //Gọi thư viện chọn ảnh MY
        val intent = Intent(context as Activity, MainPickImageActivity::class.java)
        // These extras select the picker's mode and media type; the launcher registered in init
        // handles the result.
        intent.putExtra("KEY_PICK_IMAGE", "KEY_PICK_A_PHOTO")
        intent.putExtra("KEY_PICK_TYPE_MEDIA", PickImageActivity.CODE_REQUEST_TYPE_MEDIA_IMAGE)
        resultLauncher?.launch(intent)
    }

    /**
     * Last strip index passed to autoScrollPositionTitle, used to tell forward moves from backward
     * ones.
     */
    private var positionState = 0
    /**
     * Moving forward scrolls two titles past the target so that upcoming titles show, except near
     * the end. Moving backward scrolls one title before the target, clamped at 0. With listSize 6,
     * going from 2 to 3 scrolls to 5, going from 4 to 5 scrolls to 5, and going from 4 to 3
     * scrolls to 2.
     */
    fun autoScrollPositionTitle(
        position: Int,
        listSize: Int,
        view: RecyclerView
    ) {
        if (position > positionState) {
            if (position < listSize - 2) {
                view.scrollToPosition(position + 2)
            } else {
                view.scrollToPosition(position)
            }
        } else {
            if (position > 1) {
                view.scrollToPosition(position - 1)
            } else {
                view.scrollToPosition(0)
            }
        }
        positionState = position
    }

    override fun OnCustomClick(v: View?, event: MotionEvent?) {
    }

    private inner class StickerViewPagerAdapter(fm: FragmentActivity) : FragmentStateAdapter(fm) {
        override fun getItemCount(): Int {
            // Counts the categories only, which is one less than the strip size.
            return stickerModel!!.list!!.size
        }

        override fun createFragment(position: Int): Fragment {
            val fragment =
                PageLibraryStickerFragment()
            // Each page gets the whole model, its own category and its index.
            fragment.init(stickerModel!!, stickerModel!!.list!!.get(position),
                position)
            return fragment
        }
    }

    /**
     * Returns false when the visible panel has consumed the back press by closing; returns true
     * when the caller should handle the back press itself.
     */
    fun isBackContinue(): Boolean {
        if(rootStickerView.isVisible){
            show(false)
            onBack.invoke()
            return false
        }
        return true
    }
    fun show(isShow: Boolean){
        // GONE hides the root and also frees its layout space.
        if(isShow)rootStickerView.visibility = View.VISIBLE
        else rootStickerView.visibility = View.GONE
    }
}
