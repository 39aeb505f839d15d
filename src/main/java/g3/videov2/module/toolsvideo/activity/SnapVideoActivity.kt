/*
 * Lets the user grab still frames from the video being played, lists them as a horizontal strip of
 * thumbnails, and saves them as JPG files in the output folder. Frame capture and file writing run
 * on RxJava io threads, and their results are posted back to the main thread to update the list,
 * the counter and the progress dialog. The snap list is one shared list used by the adapter, the
 * snap button, the remove-all button and the save flow. The results of a save reach the owner
 * through the optional callback.
 */
package g3.videov2.module.toolsvideo.activity

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.toolsvideo.R
import g3.videov2.module.toolsvideo.adapter.SnapVideoListAdapter
import g3.videov2.module.toolsvideo.base.BasePlayVideoActivity
import g3.videov2.module.toolsvideo.entities.SnapVideoModel
import g3.videov2.module.toolsvideo.utils.BaseRx
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

open class SnapVideoActivity : BasePlayVideoActivity() {
    lateinit var snapVideoBtnSnap: LinearLayout
    lateinit var toolVideoExoPlayerControllerPlayPause: ImageView
    lateinit var recyclerViewSnap: RecyclerView
    lateinit var snapVideoLayoutRemoveAll: RelativeLayout
    lateinit var snapVideoLayoutPreview: LinearLayout
    lateinit var snapVideoTvTotal: TextView

    /**
     * Pixel width of each thumbnail, set in initView before the adapter is built; it stays 0 until
     * then.
     */
    var mWidthItem: Int = 0
    var adapter: SnapVideoListAdapter? = null
    /**
     * This same list object is handed to the adapter, so any change made to it here must be
     * followed by a notify call for the strip to redraw.
     */
    var listImageSnap: ArrayList<SnapVideoModel> = ArrayList()
    /**
     * Emptied at the start of every save and filled only with paths whose JPG write succeeded;
     * this same list is what onSaveSuccess receives.
     */
    var listPathImage: ArrayList<String> = ArrayList()

    /**
     * When null, save results are dropped without notice because every call on it is a safe call.
     */
    var callBack: ISnapVideoInterface? = null

    /**
     * Callback for the result of saving the snapped images
     */
    interface ISnapVideoInterface {
        /**
         * Called when the snapped images have been saved
         * @param listPathImage paths of the saved images
         * */
        fun onSaveSuccess(listPathImage: ArrayList<String>)

        /**
         * Called when saving the snapped images failed
         * @param error exception message
         * */
        fun onSaveFailured(error: String)
    }

    /**
     * Called from initView after mWidthItem is set. The lambda re-checks the preview panel
     * whenever the adapter invokes it.
     */
    private fun initListView() {
        adapter = SnapVideoListAdapter(this.listImageSnap, mWidthItem) {
            checkShowRemoveAll()
        }

        val horizontalLayoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recyclerViewSnap.layoutManager = horizontalLayoutManager
        recyclerViewSnap.adapter = adapter
    }

    private fun initView() {
        snapVideoBtnSnap = findViewById(R.id.snapVideoBtnSnap)
        toolVideoExoPlayerControllerPlayPause = findViewById(R.id.toolVideoExoPlayerControllerPlayPause)
        recyclerViewSnap = findViewById(R.id.recyclerViewSnap)
        snapVideoLayoutRemoveAll = findViewById(R.id.snapVideoLayoutRemoveAll)
        snapVideoLayoutPreview = findViewById(R.id.snapVideoLayoutPreview)
        snapVideoTvTotal = findViewById(R.id.snapVideoTvTotal)

        // Thumbnail width is a fixed share of the screen width, for example 1080 px wide on a
        // device that is not small gives 1080 * 0.185 = 199.8, truncated to 199.
        mWidthItem = if (ToolsVideoUtils.isSmallDevice()) {
            (ToolsVideoUtils.displayMetrics.widthPixels * 0.166f).toInt()
        } else {
            (ToolsVideoUtils.displayMetrics.widthPixels * 0.185f).toInt()
        }

        // Must come after mWidthItem is computed, because the adapter takes the width when it is
        // built.
        this.initListView()
        initDialogRender()
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(snapVideoBtnSnap, object: OnCustomClickListener {
            @SuppressLint("CheckResult")
            override fun onCustomClick(v: View?, e: MotionEvent?) {
                val baseRx = BaseRx()
                // Each tap builds its own BaseRx, so overlapping taps do not share a composite.
                // The frame is decoded on an io thread, and a null frame becomes an error that
                // shows the snap-failed toast.
                baseRx.getComposite().add(Observable.create<Bitmap> {
                    val bitmap= ToolsVideoUtils.getFrameBySecOptionCloset(this@SnapVideoActivity, Uri.parse(mPathIn), mCurrentVideo)
                    if (bitmap!=null) {
                        it.onNext(bitmap)
                    } else {
                        it.onError(Throwable("null"))
                    }
                }.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        val snapVideoModel = SnapVideoModel()
                        snapVideoModel.bitmap = it
                        this@SnapVideoActivity.listImageSnap.add(snapVideoModel)
                        // The new item is always appended, so the inserted index is size - 1, and
                        // the strip scrolls to show it.
                        adapter?.notifyItemInserted(listImageSnap.size-1)
                        recyclerViewSnap.smoothScrollToPosition(listImageSnap.size-1)
                        runOnUiThread {
                            checkShowRemoveAll()
                        }
                        // The composite is disposed once the single frame has been handled.
                        baseRx.getComposite().dispose()
                    }, {
                        Toast.makeText(this@SnapVideoActivity, getString(R.string.txt_snap_image_error), Toast.LENGTH_SHORT)
                            .show()
                    }))
            }
        })
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(snapVideoLayoutRemoveAll, object: OnCustomClickListener {
            override fun onCustomClick(v: View?, e: MotionEvent?) {
                // The whole list is removed at once, so a full data-set refresh is used instead of
                // per-item removal.
                listImageSnap.clear()
                adapter?.notifyDataSetChanged()
                checkShowRemoveAll()
            }
        })
    }

    /**
     * Shows the preview panel with the snap count when the list has items (3 snaps shows "3").
     * When it is empty the panel is hidden and the old count text is left in place.
     */
    fun checkShowRemoveAll() {
        if (listImageSnap.size>0) {
            snapVideoLayoutPreview.visibility = View.VISIBLE
            snapVideoTvTotal.text = listImageSnap.size.toString()
        } else {
            snapVideoLayoutPreview.visibility = View.GONE
        }
    }

    /**
     * No extra setup is needed once the player is ready.
     */
    override fun afterInitPlayer() {
    }

    /**
     * Inflated with no parent, so its layout params are applied only where the base activity
     * attaches it.
     */
    override fun getLayoutChild(): View {
        return LayoutInflater.from(this).inflate(
            R.layout.snap_video_children_layout, null, false
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
    }

    @SuppressLint("CheckResult")
    override fun saveClick() {
        // With nothing snapped, the player keeps running and only a toast is shown.
        if (listImageSnap.isNotEmpty()) {
            pausePlayer()
            showDialogRender()
            val baseRx = BaseRx()
            baseRx.getComposite().add(
                Observable.create<String> {
                    try {
                        this@SnapVideoActivity.listPathImage.clear()
                        // The total counts entries with a null bitmap too, so skipped entries keep
                        // the running progress below 100.
                        val size = listImageSnap.size
                        for (i in 0 until listImageSnap.size) {
                            if (listImageSnap[i].bitmap!=null) {
                                // The name joins the list index and the current millisecond time.
                                // It is appended straight onto mPathOut, so mPathOut must end with
                                // its own separator.
                                val filePath = "Img_${i}_${System.currentTimeMillis()}.jpg"
                                val pathImageSave = "${mPathOut}${filePath}"
                                val bmp = listImageSnap[i].bitmap!!
                                val saveBitmapSucceeded = ToolsVideoUtils.saveBitmapToJPG(
                                    bmp,
                                    pathImageSave
                                )
                                // A failed write is skipped without an error, and it adds nothing
                                // to the paths or to the progress.
                                if (saveBitmapSucceeded) {
                                    listPathImage.add(pathImageSave)
                                    runOnUiThread {
                                        // Progress is saved count * 100 / total, so with 4
                                        // images the first save shows 25 and the fourth
                                        // shows 100; it is only an estimate, and the success
                                        // branch sets it to 100 afterwards.
                                        mDialogRender?.setProgress(listPathImage.size*100/size)
                                    }
                                }
                            }
                        }
                        it.onNext("Success")
                    } catch (e:Throwable) {
                        e.printStackTrace()
                        it.onError(e)
                    }
                }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        runOnUiThread {
                            mDialogRender?.setProgress(100)
                            // The dialog stays at 100 for two seconds before the paths are
                            // delivered and the dialog is closed.
                            Handler(Looper.getMainLooper()).postDelayed({
                                run {
                                    callBack?.onSaveSuccess(listPathImage)
                                    dismissRender()
                                }
                            }, 2000)
                        }
                        baseRx.getComposite().dispose()
                    }, {
                        dismissRender()
                        // When the error has no message, its string form is passed instead.
                        callBack?.onSaveFailured(it.message ?: it.toString())
                    })
            )
        } else {
            Toast.makeText(this, getString(R.string.txt_no_imagesnap_save), Toast.LENGTH_SHORT)
                .show()
        }
    }
}
