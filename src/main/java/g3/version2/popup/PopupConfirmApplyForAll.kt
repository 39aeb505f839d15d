/*
 * Shows a full-screen confirmation dialog. Apply runs the onApply callback and then closes the
 * dialog, while Close only closes it. onCreate inflates the layout, sizes the root to the screen
 * and sends touches on both buttons to OnCustomClick, so btnClose and btnApply are set only once
 * the dialog has been created.
 */
package g3.version2.popup

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.cardview.widget.CardView

import g3.videoeditor.R
import g3.videoeditor.util.AppUtil

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import zensaria.util.UtilDialog

class PopupConfirmApplyForAll(
    private val activity: Activity, private val onApply: () -> Unit
) :
    Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen),
    OnCustomClickListener {
    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        when (v!!.id) {
            btnClose!!.id -> {
                this.dismiss()
            }
            btnApply!!.id -> {
                // onApply runs before dismiss, so the callback executes while the dialog is still
                // showing.
                onApply.invoke()
                this.dismiss()
            }
        }
    }

    var btnClose: ImageView? = null
    var btnApply: ImageView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilDialog.setBackGroundTras(this)
        setContentView(R.layout.popup_confirm_apply_for_all)
        val rootPopup = findViewById<FrameLayout>(R.id.rootPopup)
        btnClose = findViewById(R.id.btnClose)
        btnApply = findViewById(R.id.btnApply)
        rootPopup.layoutParams.width = AppUtil.getWidthScreen(activity)
        rootPopup.layoutParams.height = AppUtil.getHeightScreen(activity)
        // Empty listeners make the root and the card clickable, so they absorb taps instead of
        // passing them to the views beneath.
        rootPopup.setOnClickListener {
        }
        findViewById<CardView>(R.id.layoutRoot).setOnClickListener {
        }
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnClose!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnApply!!, this)

    }
}
