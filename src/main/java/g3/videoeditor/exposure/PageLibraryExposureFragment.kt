/*
 * Shows one page of an exposure library as a two-column grid and returns the picked image to the
 * hosting activity. The fragment needs init with both models and the page index before its view is
 * created. Otherwise onViewCreated returns early and the grid gets no adapter. A tap downloads the
 * full image through Glide behind a loading popup, records the tapped position in
 * LibraryExposureActivity and finishes the activity with the URL as its result data. Those shared
 * static fields also let a page scroll back to the last picked item when it is shown again.
 */
package g3.videoeditor.exposure

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import g3.videoeditor.R
import g3.videoeditor.activity.LibraryExposureActivity
import g3.videoeditor.database.APIFactory
import g3.videoeditor.database.ExposureModel
import g3.videoeditor.database.ItemExposureModel
import g3.videoeditor.myinterface.OnItemClickSticker
import g3.videoeditor.popup.PopupLoading
import g3.videoeditor.util.AppUtil

import zensaria.util.ExtraUtils
import zensaria.util.T

class PageLibraryExposureFragment : Fragment(R.layout.fragment_library_exposure) {
    private var exposureModel: ExposureModel? = null
    private var itemExposureModel: ItemExposureModel? = null
    /**
     * These fields are nullable so that isPropertyNull can detect a fragment whose init was never
     * called.
     */
    private var positionPage: Int? = null

    var pageExposureAdapter: PageExposureAdapter? = null

    private fun isPropertyNull(): Boolean {
        if (exposureModel == null) return true
        if (itemExposureModel == null) return true
        if (positionPage == null) return true
        return false
    }

    fun init(exposureModel: ExposureModel, itemExposureModel: ItemExposureModel, positionPage: Int) {
        this.exposureModel = exposureModel
        this.itemExposureModel = itemExposureModel
        this.positionPage = positionPage
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (isPropertyNull() || activity == null) return

        // Each cell gets half the screen width minus 14dp, used as both width and height so cells
        // are square. For example, on a 1080px screen where 14dp converts to 42px, the size is 540
        // - 42 = 498px.
        val width1 =
            AppUtil.getWidthScreen(requireActivity()) / 2 - ExtraUtils.convertDpToPixel(14f, requireActivity())
        pageExposureAdapter = PageExposureAdapter(
            requireActivity(),
            itemExposureModel!!,
            exposureModel!!, width1, width1
        )
        pageExposureAdapter!!.onItemClick = object : OnItemClickSticker {
            override fun OnItemClick(position: Int) {
                // The popup is created per tap and closed on both success and failure of the
                // download below.
                val loading = PopupLoading(requireActivity()) {}
                loading.show()
                val url = APIFactory.getLinkDownloadLibraryExposure(
                    exposureModel!!, itemExposureModel!!, position + 1
                )

                // The image is fetched only to make sure it downloads. The bitmap itself is not
                // used, and only the URL is returned. The disk cache keeps the file while the
                // memory cache is skipped.
                Glide.with(requireActivity())
                    .asBitmap()
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(true)
                    .into(object : CustomTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            loading.dismiss()
                            // The position is recorded before finishing so a later visit can
                            // scroll this page back to the picked cell. pageOld is not set in this
                            // class.
                            LibraryExposureActivity.positionOld = position
                            finishAndResult(url)
                        }

                        // Nothing is released here because the bitmap is never kept.
                        override fun onLoadCleared(placeholder: Drawable?) {
                        }

                        // On failure the popup closes and the activity stays open, so the user can
                        // pick again.
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            super.onLoadFailed(errorDrawable)
                            loading.dismiss()
                            T.show(R.string.download_fail)
                        }
                    })
            }
        }

        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerViewPageExposure)
        recyclerView.adapter = pageExposureAdapter
        recyclerView.layoutManager = GridLayoutManager(requireActivity(), 2)

        // Restore the scroll position of the last picked item on the page it came from
        val pageOld: Int = LibraryExposureActivity.pageOld
        // Only the page matching pageOld scrolls. positionOld is reset to -1 afterwards, so the
        // restore happens once.
        if (positionPage != null && pageOld == positionPage && LibraryExposureActivity.positionOld != -1) {
            recyclerView?.scrollToPosition(LibraryExposureActivity.positionOld)
            LibraryExposureActivity.positionOld = -1
        }
    }

    internal fun finishAndResult(link: String?) {
        val intent = Intent()
        // The image URL travels as the result intent's data for the activity's caller to read.
        intent.setData(Uri.parse(link))
        activity?.setResult(Activity.RESULT_OK, intent)
        activity?.finish()
    }
}
