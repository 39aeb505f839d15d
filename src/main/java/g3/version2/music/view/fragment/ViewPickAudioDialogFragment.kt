/*
 * Shows a bottom-anchored dialog that offers five audio sources, each wired through a scaling
 * touch handler that forwards to ItemClickListener. Online music and sound effects first check
 * network access and show a no-internet toast instead when offline. A separate
 * DialogConfirmExitListener gets onDiaLogInit during onCreate, and gets onViewAds and onFinish on
 * dismiss. An ad view given to showAds goes into llViewAds and is handed back to that callback
 * after the container is cleared. A tap on the outer mysoundViewDialog dismisses the dialog.
 */
package g3.version2.music.view.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.Toast

import g3.version2.music.view.ItemPickAudioView
import g3.videoeditor.R

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin
import lib.mylibutils.UtilLibKotlin

open class ViewPickAudioDialogFragment(context: Context) : Dialog(context) {
    lateinit var mysoundViewDialog: View
    lateinit var viewPickAudioFromVideo: ItemPickAudioView
    lateinit var viewPickSoundEffect: ItemPickAudioView
    lateinit var viewPickMyRecord: ItemPickAudioView
    lateinit var viewPickOnDevice: ItemPickAudioView
    lateinit var viewPickOnlineMusic: ItemPickAudioView
    lateinit var llViewPick: LinearLayout
    lateinit var llViewAds: LinearLayout
    private var viewAds : View? = null
    private var callback: DialogConfirmExitListener? = null
    private var mListener: ItemClickListener? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        // Android requires window features to be requested before setContentView, or it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pick_audio_dialog_layout)
        // A full-size transparent window leaves the visible sheet to the layout's own views.
        window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window!!.setGravity(Gravity.BOTTOM)
        mysoundViewDialog = findViewById(R.id.mysoundViewDialog)
        viewPickAudioFromVideo = findViewById(R.id.viewPickAudioFromVideo)
        viewPickSoundEffect = findViewById(R.id.viewPickSoundEffect)
        viewPickMyRecord = findViewById(R.id.viewPickMyRecord)
        viewPickOnDevice = findViewById(R.id.viewPickOnDevice)
        viewPickOnlineMusic = findViewById(R.id.viewPickOnlineMusic)
        llViewPick = findViewById(R.id.llViewPick)
        llViewAds = findViewById(R.id.llViewAds)
        // This runs on the first show, after the views are found but before the click handlers
        // exist, so a callback set later misses it.
        if(callback != null) callback?.onDiaLogInit()
        initView()
    }

    private fun initView() {
        // Gives the pick area its own click handler so it consumes its own taps; print(false) only
        // writes to standard output.
        llViewPick.setOnClickListener { print(false) }
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(viewPickOnlineMusic, object : OnCustomClickListener {
            override fun OnCustomClick(view: View?, motionEvent: MotionEvent?) {
                // Connectivity is checked against the Activity that getActivity unwraps from the
                // dialog's context.
                if (UtilLibKotlin.isConnectedToNetwork(getActivity(context))) {
                    if (mListener != null) mListener?.onPickOnline()
                } else
                    Toast.makeText(
                        getActivity(context),
                        getActivity(context)?.resources!!.getString(R.string.general_util_no_internet),
                        Toast.LENGTH_SHORT
                    )
                        .show()
            }
        })
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(viewPickOnDevice, object : OnCustomClickListener {
            override fun OnCustomClick(view: View?, motionEvent: MotionEvent?) {
                if (mListener != null) mListener?.onPickOnDevice()
            }
        })

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(viewPickMyRecord, object : OnCustomClickListener {
            override fun OnCustomClick(view: View?, motionEvent: MotionEvent?) {
                if (mListener != null) mListener?.onClickMyRecorder()
            }
        })

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(viewPickSoundEffect, object : OnCustomClickListener {
            override fun OnCustomClick(view: View?, motionEvent: MotionEvent?) {
                if (UtilLibKotlin.isConnectedToNetwork(getActivity(context))) {
                    if (mListener != null) mListener?.onPickSoundEffect()
                } else Toast.makeText(
                    getActivity(context),
                    getActivity(context)?.resources!!.getString(R.string.general_util_no_internet),
                    Toast.LENGTH_SHORT
                ).show()
            }
        })

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(viewPickAudioFromVideo, object : OnCustomClickListener {
            override fun OnCustomClick(view: View?, motionEvent: MotionEvent?) {
                if (mListener != null) mListener?.onPickAudioFromVideo()
            }
        })
        // Goes through the dismiss override below, so the ad and finish callbacks fire.
        mysoundViewDialog.setOnClickListener {
            dismiss()
        }
    }

    fun setViewAds(){

    }
    /**
     * Must be called after onCreate has run, since llViewAds is lateinit and throws if read
     * earlier. The view is kept so dismiss can return it.
     */
    fun showAds(viewAds :View){
        this.viewAds = viewAds
        llViewAds.addView(viewAds)
    }

    /**
     * Only onPickOnline and onPickOnDevice must be implemented; the other three default to doing
     * nothing.
     */
    interface ItemClickListener {
        fun onPickOnline()
        fun onPickOnDevice()
        fun onPickAudioFromVideo(){}
        fun onPickSoundEffect(){}
        fun onClickMyRecorder() {}
    }

    /**
     * Holds a single listener, so a later call replaces it, and taps made before any call are
     * ignored.
     */
    fun setOnItemClickListener(callback: ItemClickListener) {
        mListener = callback
    }

    interface DialogConfirmExitListener {
        fun onDiaLogInit()
        fun onFinish()
        fun onViewAds(view : View)

    }

    fun setCallbackExit(dialogConfirmExitListener: DialogConfirmExitListener) {
        callback = dialogConfirmExitListener
    }

    /**
     * Walks the ContextWrapper.baseContext chain until an Activity turns up. For example, a
     * ContextThemeWrapper around an Activity returns that Activity after one step, while a null or
     * non-wrapper context gives null.
     */
    open fun getActivity(context: Context?): Activity? {
        if (context == null) {
            return null
        } else if (context is ContextWrapper) {
            return if (context is Activity) {
                context as Activity?
            } else {
                getActivity((context as ContextWrapper).baseContext)
            }
        }
        return null
    }

    /**
     * Back press or a touch outside cancels the dialog, and that cancel ends in dismiss.
     */
    fun showDialog() {
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        show()
    }

    /**
     * The ad container is cleared before the view goes to onViewAds, so the view no longer has a
     * parent and can be attached elsewhere. viewAds is not reset, so every dismiss hands back the
     * same view.
     */
    override fun dismiss() {
        super.dismiss()
        viewAds?.let {
                llViewAds.removeAllViews()
                callback?.onViewAds(it)
        }

        callback?.onFinish()

    }
}
