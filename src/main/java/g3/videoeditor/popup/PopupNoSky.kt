/*
 * A full-screen dialog offering manual sky cutting. It mirrors the body-cutting popup: the dialog
 * handles its one button's clicks, running onApply and then dismissing. Because it is cancelable,
 * closing it by other means skips onApply.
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

class PopupNoSky(
    private val activity: Activity,
    private val onApply: () -> Unit
) : Dialog(
    activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen
), OnCustomClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilDialog.setBackGroundTras(this)

        setCancelable(true)

        setContentView(R.layout.popup_no_sky)

        val layoutRootPopupNoSky = findViewById<CardView>(R.id.layoutRootPopupNoSky)
        val btnManualCuttingSky = findViewById<TextView>(R.id.btnManualCuttingSky)

        // Swallow clicks on the card so they don't reach the background
        layoutRootPopupNoSky.setOnClickListener { }

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnManualCuttingSky, this)
    }

    /**
     * Dispatches by view id; only the cutting button acts, calling onApply before dismissing.
     */
    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        when (v!!.id) {
            R.id.btnManualCuttingSky -> {
                onApply.invoke()
                dismiss()
            }
        }
    }
}
