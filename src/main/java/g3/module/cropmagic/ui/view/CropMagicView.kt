/*
 * A FrameLayout that hosts an image-crop screen. It has a bottom bar with rectangle and oval ratio
 * lists, a container that holds a CropFragment, and apply and close buttons. The caller sets an
 * ICropListenner, then calls setPathImage with a bitmap and an activity. That call shows a loading
 * overlay, creates the first fragment and later hands it the bitmap. Shape toggles swap both the
 * fragment and the list adapter, and ratio taps write into one shared CropImageViewOptions that is
 * re-applied to the current fragment. Apply starts an async crop whose result returns through
 * OnCropComplete to the listener, together with the crop rectangle.
 */
package g3.module.cropmagic.ui.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import g3.module.cropmagic.R
import g3.module.cropmagic.bean.CropItem
import g3.module.cropmagic.`object`.CropListItemFactory
import g3.module.cropmagic.`object`.OvalUtils
import g3.module.cropmagic.`object`.RectangleUtils
import g3.module.cropmagic.ui.CropImageViewOptions
import g3.module.cropmagic.ui.CropPreset
import g3.module.cropmagic.ui.OnCropListener
import g3.module.cropmagic.ui.adapter.CropOvalAdapter
import g3.module.cropmagic.ui.adapter.CropRectangleAdapter
import g3.module.cropmagic.ui.base.OnRecyclerObjectClickListener
import g3.module.cropmagic.ui.listener.ICropListenner
import g3.module.cropmagic.utils.BaseRx
import g3.module.cropmagic.utils.CropViewUtils
import g3.module.cropmagic.utils.onDestroy

@SuppressLint("NonConstantResourceId")
class CropMagicView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr),
    View.OnClickListener,
    OnCropListener {

    companion object {
        private const val TAG = "CropMagicView"
    }

    private var baseRx: BaseRx? = null

    /**
     * Starts as the image given to setPathImage, and OnCropComplete overwrites it with its result,
     * even when that result is null. A later preset switch hands the fragment whatever is stored
     * here at that time.
     */
    private var bitmap: Bitmap? = null
    private var listener: ICropListenner? = null
    /**
     * Set only by setPathImage; setMainFragmentByPreset casts it to FragmentActivity, so that must
     * happen first and the activity must be a FragmentActivity.
     */
    private var mActivity : Activity? = null
    /**
     * Replaced by a new fragment on every preset switch. Close, apply's crop callback and setRect
     * dereference it with !!, so they throw if no fragment has been created yet.
     */
    var mCurrentFragment: CropFragment? = null
    private var mCropOvalAdapter: CropOvalAdapter? = null
    private var mCropRectangleAdapter: CropRectangleAdapter? = null
    private var mListCropItemsOval = arrayListOf<CropItem>()
    private var mListCropItemsRectangle = arrayListOf<CropItem>()
    /**
     * One options object is mutated in place by changeRatioCrop and makeToDefault and pushed to
     * the current fragment each time. setCurrentOptions swaps in a caller-supplied object that
     * later changes then mutate.
     */
    private var mCropImageViewOptions: CropImageViewOptions = CropImageViewOptions()
    /**
     * Runs after the loading overlay has finished fading out.
     */
    var onLoadingHide: () -> Unit = {}


    var layoutBottomCrop: LinearLayout? = null
    var layoutLoadingCenterCrop: LinearLayout? = null
    var drawer_layout: LinearLayout? = null
    var btnFreeRectangle: RelativeLayout? = null
    var btnFreeOval: RelativeLayout? = null
    var btnCropRect: ImageView? = null
    var btnCropEclipse: ImageView? = null
    var ivClose: ImageView? = null
    var ivApply: ImageView? = null
    var recyclerViewCrop: RecyclerView? = null
    var ivFreeRectangle: ImageView? = null
    var tvFreeRectangle: TextView? = null
    var tvFreeOval: TextView? = null
    var ivFreeOval: ImageView? = null
    /**
     * Tracks which shape is active, so tapping the shape that is already active does nothing. It
     * ends up true, matching the RECT preset that the first fragment uses.
     */
    private var isRect: Boolean = false

    /**
     * Inflates with attachToRoot true, so the layout's views become children of this view and
     * findViewById can find them. No image or fragment exists until setPathImage is called.
     */
    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.activity_crop_magic, this, true)
        layoutBottomCrop = findViewById(R.id.layoutBottomCrop)
        layoutLoadingCenterCrop = findViewById(R.id.layoutLoadingCenterCrop)
        drawer_layout = findViewById(R.id.drawer_layout)
        btnFreeRectangle = findViewById(R.id.btnFreeRectangle)
        btnFreeOval = findViewById(R.id.btnFreeOval)
        btnCropRect = findViewById(R.id.btnCropRect)
        btnCropEclipse = findViewById(R.id.btnCropEclipse)
        ivClose = findViewById(R.id.ivClose)
        ivApply = findViewById(R.id.ivApply)
        recyclerViewCrop = findViewById(R.id.recyclerViewCrop)
        ivFreeRectangle = findViewById(R.id.ivFreeRectangle)
        tvFreeRectangle = findViewById(R.id.tvFreeRectangle)
        tvFreeOval = findViewById(R.id.tvFreeOval)
        ivFreeOval = findViewById(R.id.ivFreeOval)
        setOnClick()
        isRect = true
    }

    /*
     * change when selected Oval
    */
    private fun changeFreeAdapterOval() {
        // Clearing every selection leaves "free" as the only chosen oval option; freeCropOvalClick
        // then calls makeToDefault to unlock the aspect ratio.
        for (item in mListCropItemsOval) {
            item.setSelected(false)
        }
        // The adapter exists only after initRecyclerViewCrop has run, so the !! throws if ratios
        // were never loaded.
        mCropOvalAdapter!!.notifyDataSetChanged()
        ivFreeOval?.setColorFilter(Color.parseColor("#FF9F95"))
        changeTextOvalSelected()
    }

    /*
    * change when selected Rectangle
    */
    private fun changeFreeAdapterRectangle() {
        for (item in mListCropItemsRectangle) {
            item.setSelected(false)
        }
        mCropRectangleAdapter!!.notifyDataSetChanged()
        changeTextRectangleSelected()
        ivFreeRectangle?.setColorFilter(Color.parseColor("#F6B9F5"))
    }

    /*
    * Set Text Normal Oval
    */
    private fun changeTextNormalOval() {
        tvFreeOval?.setTypeface(Typeface.create(tvFreeOval?.typeface, Typeface.NORMAL))
        tvFreeOval?.setTextColor(Color.parseColor("#FFFFFF"))
    }

    /*
    * Set Text Normal Rectangle
    */
    private fun changeTextNormalRectangle() {
        // Takes the normal variant of its own typeface.
        tvFreeRectangle?.setTypeface(Typeface.create(tvFreeRectangle?.typeface, Typeface.NORMAL))
    }

    /*
    * Set Text Selected Oval
    */
    private fun changeTextOvalSelected() {
        // Bolds the free-oval label and gives it the selected text colour, the opposite of
        // changeTextNormalOval.
        tvFreeOval?.setTypeface(tvFreeOval?.typeface, Typeface.BOLD)
        tvFreeOval?.setTextColor(resources.getColor(R.color.text_color))

    }

    /*
    * Set Text Selected Rectangle
    */
    private fun changeTextRectangleSelected() {
        tvFreeRectangle?.setTypeface(tvFreeOval!!.typeface, Typeface.BOLD)
        tvFreeRectangle?.setTextColor(resources.getColor(R.color.text_color))
    }

    private fun freeCropOvalClick() {
        changeFreeAdapterOval()
        makeToDefault()
    }

    private fun freeCropRectangleClick() {
        changeFreeAdapterRectangle()
        makeToDefault()
    }

    /**
     * The fade runs on the UI thread. If the context is not an AppCompatActivity, the cast throws,
     * the exception is printed and swallowed, and onLoadingHide never runs.
     */
    private fun hideLoading() {
        try {
            if (context as AppCompatActivity != null) {
                (context as AppCompatActivity).runOnUiThread {
                    val cropViewUtils = CropViewUtils()
                    cropViewUtils.fadeOutView(layoutLoadingCenterCrop!!){
                        onLoadingHide()
                    }
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Rectangle goes first because it attaches its adapter and layout manager to the list and
     * creates the initial RECT fragment. The oval adapter is only built here and is attached later
     * by showHideRectangleOval.
     */
    private fun initRecyclerViewCrop() {
        loadAndInitAdapterRectangle()
        loadAndInitAdapterCropOval()
    }


    private fun loadAndInitAdapterCropOval() {
        mListCropItemsOval = CropListItemFactory(OvalUtils()).getListCropItem()
        mCropOvalAdapter = CropOvalAdapter(context)

        // An oval tap marks only that item, returns the free-oval icon and label to normal, and
        // locks the crop to the item's ratio.
        mCropOvalAdapter?.setListener(object :OnRecyclerObjectClickListener<CropItem>{
            override fun onItemClicked(item: CropItem, position: Int) {
                notifyItemCropOvalAdapter(item, position)
                //on item clicked crop
                ivFreeOval?.setColorFilter(Color.parseColor("#FFFFFF"))
                changeTextNormalOval()
                changeRatioCrop(item)
            }
        })
        mCropOvalAdapter!!.setItems(mListCropItemsOval)
    }

    private fun loadAndInitAdapterRectangle() {
        mListCropItemsRectangle = CropListItemFactory(RectangleUtils()).getListCropItem()
        mCropRectangleAdapter = CropRectangleAdapter(context)
        // The rectangle list is the one shown at first; the oval adapter is attached only when the
        // user switches shape.
        recyclerViewCrop?.adapter = mCropRectangleAdapter
        recyclerViewCrop?.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        mCropRectangleAdapter!!.setItems(mListCropItemsRectangle)

        mCropRectangleAdapter!!.setListener(object : OnRecyclerObjectClickListener<CropItem> {
            override fun onItemClicked(item: CropItem, position: Int) {
                // on click list item crop Rectangle
                notifyItemCropRectangleAdapter(item, position)
                ivFreeRectangle?.setColorFilter(Color.parseColor("#86789A"))
                changeTextNormalRectangle()
                changeRatioCrop(item)
                tvFreeRectangle?.setTextColor(Color.parseColor("#86789A"))

            }
        })
        // Runs inside setPathImage after the bitmap is stored, so the delayed post in
        // setMainFragmentByPreset hands this first fragment the image.
        setMainFragmentByPreset(CropPreset.RECT)
    }

    /**
     * Free mode: unlocks the aspect ratio and hides the progress bar, leaving the other option
     * values as they were, then applies them to the current fragment.
     */
    private fun makeToDefault() {
        mCropImageViewOptions.showProgressBar = false
        mCropImageViewOptions.fixAspectRatio = false
        mCurrentFragment?.setCropImageViewOptions(mCropImageViewOptions)
    }

    /*
    *  Notify Item Crop Oval when selected
    */
    private fun notifyItemCropOvalAdapter(item: CropItem, position: Int) {
        // Single selection: all items are cleared and only the tapped one is marked before the
        // list is redrawn.
        for (oval in mCropOvalAdapter!!.getItems()) {
            oval.setSelected(false)
        }
        item.setSelected(true)
        mCropOvalAdapter!!.notifyDataSetChanged()
    }

    /*
    * Notify Item Crop Rectangle when selected
    */
    private fun notifyItemCropRectangleAdapter(item: CropItem, position: Int) {
        for (rectangle in mCropRectangleAdapter!!.getItems()) {
            rectangle.setSelected(false)
        }
        item.setSelected(true)
        mCropRectangleAdapter!!.notifyDataSetChanged()
    }

    private fun removeAdsAndCallbacks() {
        baseRx?.onDestroy()
    }

    /**
     * Each call builds a new CropFragment and replaces whatever is in frameCropImage.
     * commitAllowingStateLoss does not throw after state is saved, and commits run asynchronously.
     * The 50 ms post therefore sets the bitmap and hides loading a little after the commit was
     * scheduled; a null bitmap or fragment is skipped, but loading is hidden either way.
     */
    private fun setMainFragmentByPreset(demoPreset: CropPreset) {
        val fm = (mActivity as FragmentActivity).supportFragmentManager
        mCurrentFragment = CropFragment(this, demoPreset)
        fm.beginTransaction().replace(R.id.frameCropImage, mCurrentFragment!!).commitAllowingStateLoss()
        Handler(Looper.getMainLooper()).postDelayed({
            if (bitmap != null && mCurrentFragment != null) {
                mCurrentFragment!!.setImageBitmap(bitmap!!)
            }
            hideLoading()
        }, 50)
    }

    /**
     * Every button routes to onClick, which dispatches on the view id.
     */
    private fun setOnClick() {
        // Swallows clicks on the root layout
        drawer_layout?.setOnClickListener { }
        btnFreeRectangle?.setOnClickListener(this)
        btnFreeOval?.setOnClickListener(this)
        btnCropRect?.setOnClickListener(this)
        btnCropEclipse?.setOnClickListener(this)
        ivClose?.setOnClickListener(this)
        ivApply?.setOnClickListener(this)
    }

    /*
    * Show View Oval and Rectangle
    */
    private fun showHideRectangleOval(demoPreset: CropPreset) {
        // Only CIRCULAR shows the oval list and the free-oval button; every other preset gets the
        // rectangle list and the free-rectangle button.
        if (CropPreset.CIRCULAR == demoPreset) {
            recyclerViewCrop?.adapter = mCropOvalAdapter
            btnFreeRectangle?.visibility = View.GONE
            btnFreeOval?.visibility = View.VISIBLE
        } else {
            recyclerViewCrop?.adapter = mCropRectangleAdapter
            btnFreeRectangle?.visibility = View.VISIBLE
            btnFreeOval?.visibility = View.GONE
        }
    }

    /**
     * Same pattern as hideLoading: the fade-in runs on the UI thread, and a failed cast is printed
     * and ignored.
     */
    private fun showLoading() {
        try {
            if (context as AppCompatActivity != null) {
                (context as AppCompatActivity).runOnUiThread {
                    val cropViewUtils = CropViewUtils()
                    cropViewUtils.fadeInView(layoutLoadingCenterCrop!!)
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //region Listener
    override fun OnCropComplete(bitmap: Bitmap?) {
        // A null bitmap is reported as onClose and a non-null one as onApplyCrop. Both pass the
        // current fragment's crop rectangle, read through !!, so a missing fragment, crop view or
        // rect throws.
        this.bitmap = bitmap
        if (bitmap == null) {
            if (listener != null) {
                listener?.onClose(rect = mCurrentFragment!!.getCropView()!!.cropRect!!)
            }
        } else {
            if (listener != null) {
                listener?.onApplyCrop(
                    bitmap = bitmap,
                    rect = mCurrentFragment!!.getCropView()!!.cropRect!!
                )
            }
        }
    }
    //endregion

    /*
    * change ratio crop
    */
    fun changeRatioCrop(item: CropItem) {
        // Locks the crop to the item's point taken as width:height. For example, a point of (16,
        // 9) gives aspectRatio Pair(16, 9) with fixAspectRatio true.
        val point: Point = item.getPoint()
        mCropImageViewOptions.showProgressBar = false
        mCropImageViewOptions.fixAspectRatio = true
        mCropImageViewOptions.aspectRatio = Pair<Int, Int>(point.x, point.y)
        mCurrentFragment?.setCropImageViewOptions(mCropImageViewOptions)
    }

    /**
     * Scales by densityDpi over the 160 dpi baseline; for example, 8 dp at 480 dpi gives 8 × 3 =
     * 24 px.
     */
    fun convertDpToPixel(dp: Float, context: Context): Float {
        return dp * (context.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
    }


    @SuppressLint("NonConstantResourceId")
    override fun onClick(v: View) {
        when (v.id) {
            // Switching to oval runs in this order: highlight the icon, flip the flag, create the
            // new fragment, swap the list, then reset to free. That way makeToDefault applies to
            // the fragment just created.
            R.id.btnCropEclipse ->
                if (isRect) {
                    updateColor(btnCropEclipse!!, btnCropRect!!, context)
                    isRect = false
                    setMainFragmentByPreset(CropPreset.CIRCULAR)
                    showHideRectangleOval(CropPreset.CIRCULAR)
                    freeCropOvalClick()
                }
            R.id.btnCropRect ->
                if (!isRect) {
                    updateColor(btnCropRect!!, btnCropEclipse!!, context)
                    isRect = true
                    setMainFragmentByPreset(CropPreset.RECT)
                    showHideRectangleOval(CropPreset.RECT)
                    freeCropRectangleClick()
                }
            // Starts the async crop; the result comes back through OnCropComplete, and a missing
            // fragment or crop view shows an error toast instead.
            R.id.ivApply ->           // Apply crop
                if (mCurrentFragment != null && mCurrentFragment!!.getCropView() != null) {
                    mCurrentFragment?.getCropView()?.getCroppedImageAsync()
                } else {
                    Toast.makeText(mActivity, R.string.message_cut_img_error, Toast.LENGTH_SHORT)
                        .show()
                }
            // Close reports only the current crop rectangle, with no bitmap, and throws if no
            // fragment or crop view exists.
            R.id.ivClose ->           // Close crop
                listener?.onClose(rect = mCurrentFragment!!.getCropView()!!.cropRect!!)

            R.id.btnFreeRectangle -> {  // click Rectangle
                freeCropRectangleClick()
                freeCropOvalClick()
            }
            R.id.btnFreeOval -> freeCropOvalClick()
        }
    }

    fun setCropListener(callback: ICropListenner) {
        listener = callback
    }

    fun setCurrentOptions(options: CropImageViewOptions) {
        mCropImageViewOptions =  options
    }

    /**
     * isSelectRatio false hides the whole bottom bar, skips building both adapters and goes
     * straight to a RECT fragment; the bitmap is stored before either branch so the delayed post
     * can hand it over.
     */
    fun setPathImage(bitmap: Bitmap, activity: Activity, isSelectRatio: Boolean = true){
        mActivity = activity
        showLoading()
        this.bitmap = bitmap
        if(isSelectRatio){
            initRecyclerViewCrop()
        }else{
            layoutBottomCrop?.visibility = View.GONE
            setMainFragmentByPreset(CropPreset.RECT)
        }
    }


    /**
     * The !! throws before any fragment exists; if the fragment has no crop view yet, the rect is
     * silently ignored.
     */
    fun setRect(rect: Rect) {
        mCurrentFragment!!.getCropView()?.setCropRect(rect)
    }

    /**
     * The first view gets white as the active shape and the second gets grey as the inactive one.
     */
    fun updateColor(v0: ImageView, v1: ImageView, context: Context) {
        v0.setColorFilter(Color.parseColor("#FFFFFF"))
        v1.setColorFilter(Color.parseColor("#8D8D8D"))
    }

}
