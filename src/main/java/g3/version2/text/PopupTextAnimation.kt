/*
 * Shows a popup for picking a text sticker's animation, with tabs for In, Out and Combo
 * animations. onCreate binds the views and wires the tab and back-button touch handlers. It must
 * run before show, because listener and fillData rely on those fields and listener dereferences
 * them with !!. Each time the popup is shown, fillData reads the selected animation index from the
 * text-sticker controller and resets the popup to the In tab. Each tab builds a new fragment,
 * hands it the activity and swaps it into R.id.frameAnimationText.
 */
package g3.version2.text

import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.RecyclerView
import g3.version2.BaseUI
import g3.version2.text.fragment.TextComboAnimationFragment
import g3.version2.text.fragment.TextInAnimationFragment
import g3.version2.text.fragment.TextOutAnimationFragment
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

class PopupTextAnimation(
    private val mainEditorActivity: MainEditorActivity?,
    private val layoutParent: FrameLayout?,
    private val idTitle: Int,
    private val idLayout: Int
) : BaseUI(mainEditorActivity, layoutParent, idTitle, idLayout), OnCustomClickListener {

    //Animation
    var recyclerViewListAnimTextSticker: RecyclerView? = null
    /**
     * These views stay null until onCreate binds them from the layout.
     */
    var btnNoneAnimTextSticker: LinearLayout? = null
    var animIn: LinearLayout? = null
    var animOut: LinearLayout? = null
    var animCombo: LinearLayout? = null
    var imgBackTextAnim: ImageView? = null
    var txtAniIn: TextView? = null
    var imgAniIn: ImageView?  = null
    var txtAniOut: TextView? = null
    var imgAniIOut: ImageView? = null
    var txtAniCombo: TextView? = null
    var imgAniCombo: ImageView? = null
    val tag = "PopupTextColor"

    override fun OnCustomClick(v: View?, event: MotionEvent?) {
    }

    /**
     * Throws if mainEditorActivity is null, since it is dereferenced with !!.
     */
    override fun fillData() {
        val indexTransition =
            mainEditorActivity!!.customViewMain.controllerTextSticker.indexTransition
        // a negative index means no animation is selected
        if (indexTransition < 0) {
            // For example, an index of -1 shows the "none" button and leaves the list where it is.
            // An index of 3 hides the button and scrolls the list to position 3.
            btnNoneAnimTextSticker?.visibility = View.VISIBLE
        } else {
            btnNoneAnimTextSticker?.visibility = View.GONE
            recyclerViewListAnimTextSticker?.scrollToPosition(indexTransition)

        }
        // Every showing starts on the In tab with a fresh fragment instance, whatever tab was open
        // before.
        val txt = TextInAnimationFragment()
        txt.init(mainEditorActivity)
        showFragment(txt)
        setSelectAll(imgAniIn, txtAniIn)
    }

    /**
     * Each tab handler highlights its own icon and label, then replaces the hosted fragment. Any
     * view missing from the layout throws here because of !!.
     */
    fun listener() {
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            animIn!!,
            object : OnCustomClickListener {
                override fun OnCustomClick(v: View?, event: MotionEvent?) {
                    setSelectAll(
                        imgAniIn!!,
                        txtAniIn!!
                    )
                    val txt = TextInAnimationFragment()
                    txt.init(mainEditorActivity)
                    showFragment(txt)
                }

            }
        )
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            animOut!!,
            object : OnCustomClickListener {
                override fun OnCustomClick(v: View?, event: MotionEvent?) {
                    setSelectAll(
                        imgAniIOut!!,
                        txtAniOut!!
                    )
                    val txt = TextOutAnimationFragment()
                    txt.init(mainEditorActivity)
                    showFragment(txt)
                }

            }
        )
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            animCombo!!,
            object : OnCustomClickListener {
                override fun OnCustomClick(v: View?, event: MotionEvent?) {
                    setSelectAll(
                        imgAniCombo!!,
                        txtAniCombo!!
                    )
                    val txt = TextComboAnimationFragment()
                    txt.init(mainEditorActivity)
                    showFragment(txt)
                }

            }
        )
        // The back image only hides the popup and does not touch the hosted fragment.
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            imgBackTextAnim!!,
            object : OnCustomClickListener {
                override fun OnCustomClick(v: View?, event: MotionEvent?) {
                    hide()
                }

            }
        )
    }

    override fun onApplyForAll() {
        super.onApplyForAll()
    }

    /**
     * INVISIBLE hides the apply-for-all button but keeps its space in the layout. The views are
     * bound before listener() runs, since the handlers need them.
     */
    override fun onCreate() {
        btnApplyForAll?.visibility = View.INVISIBLE
        recyclerViewListAnimTextSticker =
            layout?.findViewById(R.id.recyclerViewListAnimTextSticker)
        btnNoneAnimTextSticker = layout?.findViewById(R.id.btnNoneAnimTextSticker)
        animIn = layout?.findViewById(R.id.animIn)
        animOut = layout?.findViewById(R.id.animOut)
        animCombo = layout?.findViewById(R.id.animCombo)
        imgBackTextAnim = layout?.findViewById(R.id.imgBackTextAnim)
        imgAniIn = layout?.findViewById(R.id.imgAniIn)
        imgAniIOut = layout?.findViewById(R.id.imgAniOut)
        imgAniCombo = layout?.findViewById(R.id.imgAniCombo)
        txtAniIn = layout?.findViewById(R.id.txtAniIn)
        txtAniOut = layout?.findViewById(R.id.txtAniOut)
        txtAniCombo = layout?.findViewById(R.id.txtAniCombo)
        listener()

    }

    /**
     * All three icons and labels are first reset to white, then only the given pair turns pink.
     * For example, passing imgAniOut and txtAniOut leaves In and Combo white. Passing nulls leaves
     * all three white.
     */
    fun setSelectAll(img: ImageView?, txt: TextView?) {
        imgAniIn?.setColorFilter(Color.parseColor("#FFFFFF"))
        imgAniIOut?.setColorFilter(Color.parseColor("#FFFFFF"))
        imgAniCombo?.setColorFilter(Color.parseColor("#FFFFFF"))

        txtAniIn?.setTextColor(Color.parseColor("#FFFFFF"))
        txtAniOut?.setTextColor(Color.parseColor("#FFFFFF"))
        txtAniCombo?.setTextColor(Color.parseColor("#FFFFFF"))

        img?.setColorFilter(Color.parseColor("#F6B9F5"))
        txt?.setTextColor(Color.parseColor("#F6B9F5"))
    }

    /**
     * fillData runs before the base show, so the selection and fragment are set before the popup
     * appears.
     */
    override fun show() {
        fillData()
        super.show()
    }

    /**
     * replace keeps a single fragment in the container. commit schedules the transaction instead
     * of running it at once. A null activity throws here.
     */
    fun showFragment(fragment: Fragment) {
        val fragmentManager: FragmentManager = mainEditorActivity?.supportFragmentManager!!
        val fragmentTransaction: FragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.frameAnimationText, fragment)
        fragmentTransaction.commit()
    }
}
