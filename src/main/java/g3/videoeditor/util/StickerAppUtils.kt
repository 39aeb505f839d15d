/*
 * Holds stateless helpers for views, the soft keyboard, screen sizes, unit conversion, fades and
 * image loading. The class has no fields, so each method works only from its arguments. Several
 * methods cast the Context to Activity, which throws ClassCastException for other contexts.
 * hideSoftKeyboard and showSoftKeyboard fan out to hideKeyboard and showKeyboard over several
 * views.
 */
package g3.videoeditor.util

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import androidx.core.content.res.ResourcesCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.github.florent37.viewanimator.ViewAnimator

import java.io.IOException
import java.util.Locale

class StickerAppUtils {



    /**
     * A missing resource logs the stack trace and yields 0, which as an ARGB colour is fully
     * transparent.
     */
    fun getColor(context: Context, id: Int): Int {
        return try {
            context.resources.getColor(id, context.theme)
        } catch (e: Resources.NotFoundException) {
            e.printStackTrace()
            0
        }

    }

    /**
     * The view is disabled at once and re-enabled milli milliseconds later through its message
     * queue, so taps in between are ignored.
     */
    fun blockFastClick(
            view: View,
            milli: Long){
        view.isEnabled = false
        view.postDelayed({ view.isEnabled = true }, milli)
    }


    fun hideSoftKeyboard(
            editText: EditText,
            context: Context) {


        // Hides through each candidate's window token in turn: the edit text, the focused view
        // when there is one, the decor view and the content root.
        val activity = context as Activity
        val view = activity.currentFocus
        hideKeyboard(editText, context)
        if (view != null)
            hideKeyboard(view, context)
        hideKeyboard(activity.window.decorView, context)
        hideKeyboard(activity.findViewById(android.R.id.content), context)

    }

    fun hideKeyboard(view: View, context: Context) {
        val activity = context as Activity
        (activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun resizeViewWidthByPixel(view: View, width: Int) {
        val layoutParams = view.layoutParams
        layoutParams.width = width
    }

    fun resizeViewHeightByPixel(view: View, height: Int) {
        val layoutParams = view.layoutParams
        layoutParams.height = height
    }

    fun resizeViewByPixel(view: View, width: Int, height: Int) {
        val lp = view.layoutParams
        lp.width = width
        lp.height = height
    }

    /**
     * Leaves the view unchanged when its params are null or don't support margins.
     */
    fun setMargins(view: View, left: Int, top: Int, right: Int, bottom: Int) {
        if (view.layoutParams is ViewGroup.MarginLayoutParams) {
            val p = view.layoutParams as ViewGroup.MarginLayoutParams
            p.setMargins(left, top, right, bottom)
        }
    }

    fun changeColorFilterView(
            context: Context,
            v: View,
            drawable: Int,
            color: Int) {

        // A null drawable skips the filter and clears the background. SRC_ATOP paints the colour
        // only over the drawable's opaque pixels, tinting its shape.
        val resImg = ResourcesCompat.getDrawable(context.resources, drawable, context.theme)
        resImg?.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        v.background = resImg
    }


    /**
     * Returns bare file names from the assets folder "fonts", not full paths.
     */
    @Throws(IOException::class)
    fun getFontFromAsset(act: Activity): Array<String>? {

        val assetManager = act.assets
        return assetManager.list("fonts")

    }

    fun hasNavigationBar(context: Context): Boolean {

        val activity = context as Activity
        val rectDecor = Rect()
        activity.window.decorView.getWindowVisibleDisplayFrame(rectDecor)

        val displayMetrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getRealMetrics(displayMetrics)


        // The visible frame's bottom is its top plus its height, so a real height of 2340 with a
        // visible bottom of 2214 gives true.
        return displayMetrics.heightPixels != rectDecor.top + rectDecor.height()
    }

    fun getNavigationBarHeight(context: Context): Int {
        val resources = context.resources
        // Looks up the platform dimension by name and gives 0 when it isn't defined, whether or
        // not a bar is actually shown.
        val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId)
        } else 0
    }

    fun getStatusBarHeight(context: Context): Int {
        val rectangle = Rect()
        val activity = context as Activity
        val window = activity.window

        window.decorView.getWindowVisibleDisplayFrame(rectangle)
        return rectangle.top
    }

    fun getDisplayMetrics(): DisplayMetrics {
        return Resources.getSystem().displayMetrics

    }


    fun getScreenSizeIncludeTopBottomBar(context: Context): IntArray {

        val w: Int
        val h: Int
        var results = IntArray(2)

        val orientation = context.resources.configuration.orientation
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        val outPoint = Point()
        // getRealSize includes the system bars, and its x and y follow the current rotation.
        display.getRealSize(outPoint)
        h = outPoint.y
        w = outPoint.x
        // Swapping in landscape undoes the rotation: 1080 by 2340 in portrait and 2340 by 1080 in
        // landscape both return [1080, 2340].
        results[0] = if (orientation == Configuration.ORIENTATION_PORTRAIT) w else h
        results[1] = if (orientation == Configuration.ORIENTATION_PORTRAIT) h else w

        return results
    }

    fun convertDpToPix(dp: Float, context: Context): Float {
        val resources = context.resources
        val metrics = resources.displayMetrics
        // One dp is one pixel at 160 dpi, so 16 dp at 480 dpi gives 16 × 3 = 48 px.
        val px = dp * (metrics.densityDpi / 160f)
        return px
    }

    fun dpToPx(dp: Float, context: Context): Float {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                context.resources.displayMetrics
        )
    }

    fun calculateWidthHeight(bm: Bitmap,
                             widthFree: Float,
                             heightFree: Float): Point {

        val point = Point()
        var scaleWidth = widthFree
        var scaleHeight = scaleWidth / bm.width * bm.height

        // If fitting to the full width makes it too tall, both sides are scaled down to the free
        // height. A 400 by 300 bitmap in a 200 by 100 box becomes 200 by 150, then a ratio of
        // 0.667 gives 133 by 100 after truncation.
        if (scaleHeight > heightFree) {
            val ratio = heightFree / scaleHeight
            scaleWidth *= ratio
            scaleHeight = heightFree
        }

        point.x = scaleWidth.toInt()
        point.y = scaleHeight.toInt()

        return point
    }

    fun fadeInView(v: View) {

        // The view is made visible as the 10 ms fade from alpha 0 starts, so a view that was GONE
        // appears with it.
        ViewAnimator
                .animate(v)
                .alpha(0f, 1f)
                .duration(10)
                .onStart {
                    v.visibility = View.VISIBLE
                }
                .start()

    }

    fun fadeOutView(v: View) {
        // GONE is set only after the 500 ms fade ends, so the view keeps its layout space until
        // then.
        ViewAnimator
                .animate(v)
                .alpha(1f, 0f)
                .duration(500)
                .onStop {
                    v.visibility = View.GONE
                }
                .start()
    }

    fun showToast(
            mAct: Activity,
            idMsg: Int) {
        Toast.makeText(mAct, mAct.resources.getString(idMsg), Toast.LENGTH_SHORT).show()
    }

    fun showSoftKeyboard(
            editText: EditText,
            context: Context) {
        // After the 100 ms delay, the edit text requests focus before any show request is made.
        editText.postDelayed({
            editText.requestFocus()
            val activity = context as Activity
            val view = activity.currentFocus

            showKeyboard(editText, context)
            if (view != null)
                showKeyboard(view, context)
            showKeyboard(activity.window.decorView, context)
            showKeyboard(activity.findViewById(android.R.id.content), context)
        }, 100)
    }

    fun showKeyboard(view: View, context: Context) {
        val inputMethodManager = (context as Activity).getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    fun setImage(
            imageView: ImageView,
            imageUrl: String?,
            width: Int,
            height: Int) {

        if (imageUrl == null || imageUrl == "") {
            return
        }

        // DiskCacheStrategy.ALL keeps both the source data and the resized result on disk.
        Glide.with(imageView.context).load(imageUrl)
                .override(width, height)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView)
    }

    fun setImageResource(
            imageView: ImageView,
            res: Int){
        imageView.setImageResource(res)
    }

    fun isLocaleVn(): Boolean {
        // Compares only the language code, so a region such as vi-VN still matches.
        return "vi".equals(Locale.getDefault().language, ignoreCase = true)
    }
}
