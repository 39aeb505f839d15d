/*
 * A full-screen dialog for entering one line of text, which it hands back through onApplyText
 * while a spacer under the input grows to the soft keyboard's height. onCreate binds the views,
 * builds the layout listener and wires the cancel and apply buttons. onStart attaches that
 * listener to the activity's viewParentMainEditor tree, and onStop detaches it. Callers open it
 * with show(str), which prefills the field and raises the keyboard once the dialog is up.
 */
package g3.videoeditor.popup

import android.app.Dialog
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout

import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import zensaria.util.UtilDialog

class PopupInputText(
    private val activity: MainEditorActivity,
    private val onApplyText: (text: String) -> Unit,
    private val popupInputTextOnDismissListener: () -> Unit
) : Dialog(
    activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen
) {
    lateinit var btnCancelInputText: LinearLayout
    lateinit var editText: EditText
    lateinit var btnApplyInputText: LinearLayout
    lateinit var rootPopupInputText: FrameLayout
    lateinit var layoutHeightKeyboard: LinearLayout
    private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    // Sizes the spacer below the input to the height taken by the soft keyboard
    private fun getSizeKeyBroad() {
        // The listener is only built here; it has no effect until onStart registers it, so this
        // must run first, from onCreate.
        globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            val rect = Rect()
            rootPopupInputText.getWindowVisibleDisplayFrame(rect)
            var screenHeight = rect.height()

            Log.d("getSizeKeyBroad", "r.top = ${rect.top}")
            Log.d("getSizeKeyBroad", "r.bottom = ${rect.bottom}")

            // The keyboard height is the root's height minus the visible frame's height: a 2000 px
            // root with a 1200 px visible frame gives an 800 px spacer, and zero or less collapses
            // it to 0.
            var keypadHeight = rootPopupInputText.height - screenHeight

            // The resize is posted so it runs after the current layout pass instead of inside the
            // listener.
            layoutHeightKeyboard.post {
                if (keypadHeight > 0) {
                    layoutHeightKeyboard.layoutParams.height = keypadHeight
                    layoutHeightKeyboard.invalidate()
                    layoutHeightKeyboard.requestLayout()

                    isShowKeyboard = true
                } else {
                    layoutHeightKeyboard.layoutParams.height = 0
                    layoutHeightKeyboard.invalidate()
                    layoutHeightKeyboard.requestLayout()

                    isShowKeyboard = false
                }
            }
        }
    }

    private fun hideKeyboard(view: View) {
        val inputManger: InputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManger.hideSoftInputFromWindow(view.windowToken, 0)
    }

    private fun showKeyboard(view: View) {
        val inputManger: InputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManger.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Written by the layout listener; it is true while the last measured keyboard gap was
     * positive.
     */
    var isShowKeyboard = false

    private fun showSoftKeyboard(editText: EditText) {
        // Focus is requested first, and the keyboard is then asked for on the edit text, the
        // focused view, the decor view and the content root in turn, all after a 100 ms delay.
        editText.postDelayed({
            editText.requestFocus()

            val currentFocusView = currentFocus

            showKeyboard(editText)
            if (currentFocusView != null) {
                showKeyboard(currentFocusView)
            }
            showKeyboard(window!!.decorView)
            showKeyboard(findViewById(android.R.id.content))
        }, 100)
    }

    /**
     * Mirrors the show sequence on the same views, but runs at once rather than delayed.
     */
    fun hideSoftKeyboard(editText: EditText) {
        val currentFocusView = currentFocus
        hideKeyboard(editText)
        if (currentFocusView != null)
            hideKeyboard(currentFocusView)
        hideKeyboard(window!!.decorView)
        hideKeyboard(findViewById(android.R.id.content))
    }

    override fun onStart() {
        super.onStart()
        // Registration and the removal in onStop are paired on the same observer, so the listener
        // only runs while the dialog is started.
        globalLayoutListener?.let { activity.viewParentMainEditor.viewTreeObserver.addOnGlobalLayoutListener(it) }
    }

    override fun onStop() {
        globalLayoutListener?.let { activity.viewParentMainEditor.viewTreeObserver.removeOnGlobalLayoutListener(it) }
        super.onStop()
    }

    override fun onBackPressed() {
        // The dialog is cancelable, so the default back handling closes it; the dismiss callback
        // runs afterwards, without clearing the field.
        super.onBackPressed()
        popupInputTextOnDismissListener.invoke()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilDialog.setBackGroundTras(this)

        setCancelable(true)

        setContentView(R.layout.popup_input_text)

        btnCancelInputText = findViewById(R.id.btnCancelInputText)
        editText = findViewById(R.id.editText)
        btnApplyInputText = findViewById(R.id.btnApplyInputText)
        rootPopupInputText = findViewById(R.id.rootPopupInputText)
        layoutHeightKeyboard = findViewById(R.id.layoutHeightKeyboard)

        // Must come before onStart, or there would be no listener for it to register.
        getSizeKeyBroad()

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnCancelInputText, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                editText.setText("")
                hideSoftKeyboard(editText)
                dismiss()
                popupInputTextOnDismissListener.invoke()
            }
        })

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnApplyInputText, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                val text = editText.text.toString()

                // Only empty text or exactly one space is rejected, so "  " or " a" passes. On
                // rejection the hint becomes the warning and the field is cleared so the hint
                // shows, and the dialog stays open.
                if (text.isEmpty() || text == " ") {
                    editText.hint = activity.getString(R.string.message_input_text_notempty)
                    editText.setText("")
                } else {
                    // The text has already been copied into text, so clearing the field before the
                    // callback does not affect the value passed on.
                    editText.setText("")
                    hideSoftKeyboard(editText)
                    onApplyText.invoke(text)
                    dismiss()
                }
            }
        })
    }

    fun show(str: String) {
        super.show()

        // Posted so the field is attached before use. The text and cursor are set at once, while
        // the keyboard appears 100 ms later.
        editText.post {
            showSoftKeyboard(editText)
            editText.setText(str)
            editText.setSelection(editText.text.length)
        }
    }
}
