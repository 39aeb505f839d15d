/*
 * Lists the stickers of one library category in a four-column grid and, when one is tapped,
 * downloads it before handing its link back to the editor. The fragment gets its data through
 * init, which must run before onViewCreated builds the PageStickerAdapter from it. A tap shows a
 * loading popup and builds a label, a draw mode and a download link from the item. It then loads
 * the link with Glide, as a still image in "Image" mode or as a GIF otherwise. On success it
 * records the tapped cell in LibraryStickerView.positionOld and calls finishAndResult, which
 * forwards everything to the host activity's callback.
 */
package g3.videoeditor.sticker

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.database.APIFactory
import g3.videoeditor.database.ItemStickerModel
import g3.videoeditor.database.StickerModel
import g3.videoeditor.myinterface.OnItemClickSticker
import g3.videoeditor.popup.PopupLoading
import g3.videoeditor.util.AppUtil

class PageLibraryStickerFragment : Fragment(R.layout.fragment_library_sticker) {
    /**
     * Set only through init; these fields are not saved to the Bundle, so a fragment recreated
     * without init has them null and onViewCreated leaves the grid empty.
     */
    private var stickerModel: StickerModel? = null
    var itemStickerModel: ItemStickerModel? = null
    /**
     * Index of this page among the library pages, compared with LibraryStickerView.pageOld to
     * decide whether to restore the scroll position; -1 until init runs.
     */
    private var positionPage = -1
    var pageStickerAdapter: PageStickerAdapter? = null

    /**
     * Maps the item's mode to a sticker type and passes the four values to the editor's callback.
     * The host must be MainEditorActivity or the cast throws. Only the exact mode "Image" yields
     * ONE_PHOTO; null or any other mode yields LIST_PHOTO.
     */
    fun finishAndResult(
        link: String,
        title: String,
        modeDraw: String,
        itemStickerModel: ItemStickerModel
    ) {
        var sticker = TypeSticker.LIST_PHOTO
        if (itemStickerModel.mode.equals("Image")) sticker = TypeSticker.ONE_PHOTO
        (activity as MainEditorActivity).libraryStickerView.callBackFinish.invoke(
            link,
            title,
            modeDraw,
            sticker
        )
    }

    /**
     * Fetches a still image with Glide and hands the link on only after it has loaded. The decoded
     * drawable is never used, so the load serves to confirm the download and fill Glide's disk
     * cache, while skipMemoryCache keeps it out of memory.
     */
    private fun loadPhoto(
        link: String,
        position: Int,
        titleShow: String,
        modeDraw: String,
        loading: PopupLoading
    ) {
        // Returns early on a detached fragment, since requireActivity would throw.
        if (activity == null) return
        Glide.with(requireActivity()).load(link).diskCacheStrategy(
            DiskCacheStrategy.ALL
        ).skipMemoryCache(true).into(object : CustomTarget<Drawable?>() {
            override fun onLoadCleared(placeholder: Drawable?) {
            }

            // The loading popup is dismissed on failure as well as on success, so it never stays
            // on screen.
            override fun onLoadFailed(errorDrawable: Drawable?) {
                super.onLoadFailed(errorDrawable)
                loading.dismiss()
                zensaria.util.T.show(R.string.download_fail)
            }

            override fun onResourceReady(
                resource: Drawable,
                transition: Transition<in Drawable?>?
            ) {
                loading.dismiss()
                // Remembers the tapped cell so the grid can scroll back to it when this page is
                // shown again.
                LibraryStickerView.positionOld = position
                finishAndResult(
                    link,
                    titleShow,
                    modeDraw,
                    itemStickerModel!!
                )
            }
        })
    }

    /**
     * Must run before the view is created, because onViewCreated reads these fields.
     */
    fun init(
        stickerModel: StickerModel,
        itemStickerModel: ItemStickerModel, positionPage: Int
    ) {
        this.stickerModel = stickerModel
        this.itemStickerModel = itemStickerModel
        this.positionPage = positionPage
    }


    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (stickerModel == null) return
        if (itemStickerModel == null) return
        if (activity == null) return
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerViewPageSticker)
        // Each cell is square with a side proportional to the screen width: a 1080 px screen gives
        // 1080 × 0.19444445 ≈ 210 px.
        val sizeSticker = AppUtil.getWidthScreen(
            requireActivity()
        ) * 0.19444445f
        pageStickerAdapter = PageStickerAdapter(
            requireActivity(), itemStickerModel!!, stickerModel!!,
            sizeSticker, sizeSticker
        )
        pageStickerAdapter!!.setOnItemClick(object : OnItemClickSticker {
            override fun OnItemClick(position: Int) {
                val loading = PopupLoading(requireActivity()) {}
                loading.show()
                // The label is the folder's first two characters plus the one-based index: folder
                // "abcd" at position 4 gives "ab5". A folder of two or fewer characters is used
                // unchanged, and a null folder throws.
                val titleShow =
                    if (itemStickerModel!!.folder!!.length > 2) itemStickerModel!!.folder!!.substring(
                        0,
                        2
                    ) + (position + 1) else itemStickerModel!!.folder!!
                // Non-image modes pass through as the draw mode; a null mode or "Image" becomes
                // "SRC".
                val modeDraw =
                    if (itemStickerModel!!.mode != null && itemStickerModel!!.mode != "Image") itemStickerModel!!.mode!! else "SRC"
                // The download links take the one-based sticker number, so position 0 requests
                // sticker 1.
                val link =
                    if (itemStickerModel!!.mode == "Image") APIFactory.getLinkDownloadLibraryStickerImage(
                        stickerModel!!,
                        itemStickerModel!!,
                        position + 1
                    ) else APIFactory.getLinkDownloadLibrarySticker(
                        stickerModel!!,
                        itemStickerModel!!,
                        position + 1
                    )
                // Image mode loads a still picture. Every other mode, including null, loads as an
                // animated GIF with the same success and failure handling.
                if (itemStickerModel!!.mode == "Image") {
                    loadPhoto(link, position, titleShow, modeDraw, loading)
                } else {
                    Glide.with(requireActivity()).asGif().load(link).diskCacheStrategy(
                        DiskCacheStrategy.ALL
                    ).skipMemoryCache(true).into(object : CustomTarget<GifDrawable?>() {
                        override fun onLoadCleared(placeholder: Drawable?) {
                        }

                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            super.onLoadFailed(errorDrawable)
                            loading.dismiss()
                            zensaria.util.T.show(R.string.download_fail)
                        }

                        override fun onResourceReady(
                            resource: GifDrawable,
                            transition: Transition<in GifDrawable?>?
                        ) {
                            loading.dismiss()
                            LibraryStickerView.positionOld = position
                            finishAndResult(
                                link,
                                titleShow,
                                modeDraw,
                                itemStickerModel!!
                            )
                        }
                    })
                }
            }
        })
        recyclerView.adapter = pageStickerAdapter
        recyclerView.layoutManager = GridLayoutManager(requireActivity(), 4)
        // Restores the last tapped cell only on the page it belongs to, then resets positionOld to
        // -1 so that later pages and later view creations do not scroll again.
        if (LibraryStickerView.pageOld == positionPage && LibraryStickerView.positionOld != -1) {
            recyclerView?.scrollToPosition(LibraryStickerView.positionOld)
            LibraryStickerView.positionOld = -1
        }
    }

}
