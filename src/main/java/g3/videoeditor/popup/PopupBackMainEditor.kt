/*
 * Shows a full-screen dialog whose cancel, no and save buttons all send their touches to this
 * class's OnCustomClick, which picks the action by view id. No and save dismiss and then call
 * noVideoListener or saveVideoListener; cancel and a backdrop tap only dismiss. An ad view given
 * to setAds is placed in llAdsBack on show and returned through onViewAds on dismiss.
 */
package g3.videoeditor.popup

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import g3.videoeditor.R

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import zensaria.util.UtilDialog

class PopupBackMainEditor(
    private val activity: Activity,
    private val saveVideoListener: (() -> Unit),
    private val noVideoListener: (() -> Unit),
    private val onViewAds: ((View) -> Unit)
) : Dialog(
    activity,
    android.R.style.Theme_Black_NoTitleBar_Fullscreen
), OnCustomClickListener {

    val tag = "PopupBackMainEditor"

    lateinit var layoutTransClickToExit: FrameLayout
    lateinit var llAdsBack: LinearLayout

    private var viewAds: View? = null

    /**
     * Dismiss runs before the listener, so the ad view has already been handed back when the
     * listener runs.
     */
    override fun OnCustomClick(v: View, event: MotionEvent) {
        when (v.id) {
            R.id.btnCancelPopupBackMainEditor -> {
                this.dismiss()
            }

            R.id.btnNoPopupBackMainEditor -> {
                this.dismiss()
                this.noVideoListener.invoke()
            }

            R.id.btnSavePopupBackMainEditor -> {
                this.dismiss()
                this.saveVideoListener.invoke()
            }
        }
    }

    /**
     * This acts only when setAds was called: the container is emptied so the ad view has no parent
     * when onViewAds receives it.
     */
    override fun dismiss() {
        super.dismiss()
        viewAds?.let {
            llAdsBack.removeAllViews()
            this.onViewAds.invoke(it)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilDialog.setBackGroundTras(this)
        this.setCancelable(true)
        setContentView(R.layout.popup_back_main_editor)

        layoutTransClickToExit = findViewById(R.id.layoutTransClickToExit)
        llAdsBack = findViewById(R.id.llAdsBack)

        layoutTransClickToExit.setOnClickListener { this.dismiss() }

        // Locals are enough here because each button only needs registering, with this dialog as
        // its listener.
        val btnCancelPopupBackMainEditor: TextView = findViewById(R.id.btnCancelPopupBackMainEditor)
        val btnNoPopupBackMainEditor: TextView = findViewById(R.id.btnNoPopupBackMainEditor)
        val btnSavePopupBackMainEditor: TextView = findViewById(R.id.btnSavePopupBackMainEditor)
        UtilLibAnimKotlin.setOnCustomTouchViewScale(
            btnCancelPopupBackMainEditor,
            this
        )

        UtilLibAnimKotlin.setOnCustomTouchViewScale(btnNoPopupBackMainEditor, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScale(btnSavePopupBackMainEditor, this)
    }

    fun setAds(llAds: View) {
        this.viewAds = llAds
    }

    /**
     * After super.show the views exist; the ad view is detached from any earlier parent, since a
     * view can have only one parent and addView would throw.
     */
    override fun show() {
        super.show()
        viewAds?.let {
            if (llAdsBack.childCount > 0) {
                llAdsBack.removeAllViews()
            }
            if (it.parent != null) {
                (it.parent as ViewGroup).removeView(it)
            }
            llAdsBack.addView(it)
            llAdsBack.visibility = View.VISIBLE
        }
    }
}
