/*
 * A rating prompt, plus a throttle kept in Hawk storage that decides when to offer it.
 * isShowPopupRate advances a persisted counter on every call and returns true once per cycle until
 * the user taps rate. The rate button stores a flag that blocks all later prompts and then calls
 * onApply; cancel only dismisses.
 */
package g3.videoeditor.popup

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.orhanobut.hawk.Hawk

import g3.videoeditor.R

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import zensaria.util.UtilDialog

class PopupRate(
    private val activity: Activity,
    private val onApply: () -> Unit
) : Dialog(
    activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen
), OnCustomClickListener {
    companion object {
        private const val KEY_COUNT_TO_OPEN_POPUP_RATE = "KEY_COUNT_TO_OPEN_POPUP_RATE"
        private const val KEY_SHOW_POPUP_RATE = "KEY_SHOW_POPUP_RATE"

        // Counter cycles 1..3 and wraps to 0; the popup is offered when it reaches 1
        fun isShowPopupRate(): Boolean {
            // Starting from empty storage, successive calls store 1, 2, 3, 0, 1, so the first and
            // fifth calls return true: one prompt every four calls.
            val countChecker = Hawk.get(KEY_COUNT_TO_OPEN_POPUP_RATE, 0) + 1
            Hawk.put(KEY_COUNT_TO_OPEN_POPUP_RATE, if (countChecker > 3) 0 else countChecker)

            // The counter advances even once the flag is set, and the flag's mere presence, not
            // its value, suppresses the prompt.
            if (Hawk.contains(KEY_SHOW_POPUP_RATE)) return false

            return (Hawk.get(KEY_COUNT_TO_OPEN_POPUP_RATE, 0) == 1)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilDialog.setBackGroundTras(this)

        setCancelable(true)

        setContentView(R.layout.popup_rate)

        val layoutRootPopupRate = findViewById<CardView>(R.id.layoutRootPopupRate)
        val btnRatePopupRate = findViewById<TextView>(R.id.btnRatePopupRate)
        val btnCancelPopupRate = findViewById<TextView>(R.id.btnCancelPopupRate)

        // Swallow clicks on the card so they don't reach the background
        layoutRootPopupRate.setOnClickListener { }

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnRatePopupRate, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnCancelPopupRate, this)
    }

    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        when (v!!.id) {
            R.id.btnRatePopupRate -> {
                // The flag is stored before the callback, so the prompt stays suppressed whatever
                // onApply does.
                Hawk.put(KEY_SHOW_POPUP_RATE, true)
                onApply.invoke()
                dismiss()
            }

            // Cancel stores nothing, so the prompt comes back on the counter's next cycle.
            R.id.btnCancelPopupRate -> dismiss()
        }
    }
}
