package g3.videov2.module.toolsvideo.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.github.florent37.viewanimator.ViewAnimator

import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.toolsvideo.R
import g3.videov2.module.toolsvideo.appinterface.OnLoadAdsInRenderListener
import g3.videov2.module.toolsvideo.appinterface.OnRenderListener
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils

/**
 * The Activity is kept so UI work can be posted with runOnUiThread and so resources can be read.
 */
class DialogRender(private val mAct: Activity): Dialog(mAct, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
    private lateinit var renderLayoutBack: RelativeLayout
    private lateinit var renderDialogSureLayoutRoot: RelativeLayout
    private lateinit var renderDialogSureLayoutDialog: LinearLayout
    private lateinit var renderDialogSureBtnOk: TextView
    private lateinit var renderDialogSureBtnCancel: TextView
    private lateinit var renderTvProgress: TextView
    private lateinit var renderAnimationView: LottieAnimationView
    private lateinit var renderTvState: TextView
    private lateinit var renderLayoutAds: LinearLayout

    var mOnRenderListener :OnRenderListener? = null
    var mOnLoadAdsInRenderListener :OnLoadAdsInRenderListener? = null
    /**
     * Alias for mOnLoadAdsInRenderListener; the JvmName on the setter stops it from clashing with
     * setListenerLoadAds, since both would otherwise compile to the same JVM signature.
     */
    var listenerLoadAds: OnLoadAdsInRenderListener?
        get() = mOnLoadAdsInRenderListener
        @JvmName("assignListenerLoadAds") set(value) { mOnLoadAdsInRenderListener = value }

    init {
        ToolsVideoUtils.setBgDialogTransparent(this)
        setContentView(R.layout.render_activity_main)

        renderLayoutBack = findViewById(R.id.renderLayoutBack)
        renderDialogSureLayoutRoot = findViewById(R.id.renderDialogSureLayoutRoot)
        renderDialogSureLayoutDialog = findViewById(R.id.renderDialogSureLayoutDialog)
        renderDialogSureBtnOk = findViewById(R.id.renderDialogSureBtnOk)
        renderDialogSureBtnCancel = findViewById(R.id.renderDialogSureBtnCancel)
        renderTvProgress = findViewById(R.id.renderTvProgress)
        renderAnimationView = findViewById(R.id.renderAnimationView)
        renderTvState = findViewById(R.id.renderTvState)
        renderLayoutAds = findViewById(R.id.renderLayoutAds)

        // A back tap reveals the confirmation panel and slides its dialog from the offset left by
        // hideLayoutSure up to translationY 0 over 200 ms.
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(renderLayoutBack, object : OnCustomClickListener{
            override fun onCustomClick(v: View?, event: MotionEvent?) {
                renderDialogSureLayoutRoot.visibility = View.VISIBLE
                ViewAnimator.animate(renderDialogSureLayoutDialog)
                    .translationY(0f)
                    .duration(200)
                    .start()
            }
        })
        // OK notifies the listener first and then collapses the panel; with no listener set, it
        // only collapses the panel.
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(renderDialogSureBtnOk, object : OnCustomClickListener{
            override fun onCustomClick(v: View?, event: MotionEvent?) {
                mOnRenderListener?.onBack()
                hideLayoutSure()
            }
        })
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(renderDialogSureBtnCancel, object : OnCustomClickListener{
            override fun onCustomClick(v: View?, event: MotionEvent?) {
                hideLayoutSure()
            }
        })
        // Progress starts at zero, and setCancelable(false) stops the system back key from
        // dismissing the dialog, so the in-layout back button is the way out.
        resetDialog()
        setCancelable(false)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Pushes the dialog 200 dp down so that the next back tap can animate it up again.
     */
    fun hideLayoutSure() {
        renderDialogSureLayoutRoot.visibility = View.GONE
        renderDialogSureLayoutDialog.translationY = ToolsVideoUtils.dpToPx(200f, mAct)
    }

    fun resetDialog() {
        // setProgress(0f) then hides the percentage text, whose text ends up as "0.0", and sets
        // the converting label.
        mAct.runOnUiThread {
            renderTvProgress.text = "0"
            renderAnimationView.progress = 0f
            setProgress(0f)
        }
    }

    fun setListener(callback: OnRenderListener) {
        mOnRenderListener = callback
    }

    fun setListenerLoadAds(callback: OnLoadAdsInRenderListener) {
        mOnLoadAdsInRenderListener = callback
    }

    fun setProgress(percent: Float) {
        // Expects a percentage from 0 to 100; the work is posted with runOnUiThread, so it may be
        // called from a worker thread, and it runs at once when already on the UI thread.
        mAct.runOnUiThread {
            // Zero or a negative value hides the number; any positive value shows it.
            if (percent <= 0) {
                renderTvProgress.text = "0"
                renderAnimationView.progress = 0f

                renderTvProgress.visibility =View.GONE
            } else {
                renderTvProgress.visibility =View.VISIBLE
            }

            // Below 100, the animation progress is percent/100 and the max frame is the integer
            // part, e.g. 42.7 gives progress 0.427 and max frame 42.
            if (percent < 100) {
                renderAnimationView.progress = percent / 100f
                renderAnimationView.setMaxFrame(percent.toInt())
                // %.5s cuts the float's string to five characters, e.g. 33.33333 shows as "33.33".
                val percentString = String.format("%.5s", percent.toString())
                renderTvProgress.text = percentString
                renderTvState.text = mAct.resources.getText(R.string.render_converting)
            } else {
                // At 100 or more, the back button is hidden, any open confirmation is closed, and
                // the display holds at 99 instead of showing 100.
                renderLayoutBack.visibility = View.INVISIBLE
                hideLayoutSure()

                renderAnimationView.progress = 99 / 100f
                renderAnimationView.setMaxFrame(99)
                renderTvProgress.text = 99.toString()
                renderTvState.text = mAct.resources.getText(R.string.render_converting)
            }
        }
    }

    /**
     * Integer overload, e.g. 50 becomes 50f.
     */
    fun setProgress(percent: Int) {
        setProgress(percent.toFloat())
    }

    fun showDialog() {
        // Ads are requested only while the container has no children, so repeated calls don't load
        // them again; this check and the visibility change run on the caller's thread.
        if (renderLayoutAds.childCount <= 0) {
            mOnLoadAdsInRenderListener?.onLoadAds(renderLayoutAds)
        }

        renderLayoutBack.visibility = View.VISIBLE

        // The catch covers show() only when runOnUiThread runs the block at once, which happens
        // when showDialog is called from the UI thread.
        try {
            mAct.runOnUiThread {
                // Resetting and collapsing before show makes each showing start at zero with the
                // panel hidden.
                resetDialog()
                hideLayoutSure()

                show()
            }
        } catch (badToken: WindowManager.BadTokenException) {
            // ignored: the activity window token is no longer valid
        }

    }
}
