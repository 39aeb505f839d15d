/*
 * A full-screen dialog offering manual body cutting. The dialog is itself the click listener for
 * its one button: a tap runs onApply and then dismisses. Because it is cancelable, back or an
 * outside tap closes it without calling onApply.
 */
package g3.videoeditor.popup

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import androidx.cardview.widget.CardView

import g3.videoeditor.R

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import zensaria.util.UtilDialog

class PopupNoBody(
    private val activity: Activity,
    private val onApply: () -> Unit
) : Dialog(
    activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen
), OnCustomClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilDialog.setBackGroundTras(this)

        setCancelable(true)

        setContentView(R.layout.popup_no_body)

        val layoutRootPopupNoBody = findViewById<CardView>(R.id.layoutRootPopupNoBody)
        val btnManualCuttingBody = findViewById<TextView>(R.id.btnManualCuttingBody)

        // Swallow clicks on the card so they don't reach the background
        layoutRootPopupNoBody.setOnClickListener { }

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnManualCuttingBody, this)
    }

    /**
     * Dispatches by view id; any id other than the button's is ignored, and onApply runs before
     * the dismiss.
     */
    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        when (v!!.id) {
            R.id.btnManualCuttingBody -> {
                onApply.invoke()
                dismiss()
            }
        }
    }
}
