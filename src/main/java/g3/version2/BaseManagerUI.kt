/*
 * Manages the main editor screen's shared containers and the two button bars on the second bottom
 * layer: one for background choices and one for transform choices. The constructor looks up the
 * containers from the activity and builds six EditorTransform panels that share the detail
 * container. Each show method inflates its bar the first time, adds it to layer 2 and routes
 * button touches by id to the caller's callbacks. Later calls only make the existing bar visible
 * again. The hide methods switch to the UI thread and look the bar up by id inside layer 2.
 */
package g3.version2

import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import g3.version2.editor.EditorTransform
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin
import g3.version2.editor.TransformAdapter

open class BaseManagerUI(val mainEditorActivity: MainEditorActivity) {
    /**
     * Resolved once during construction, so the activity's content view must already be set; a
     * missing id leaves the field null and every later `?.` use does nothing.
     */
    var layoutCenter: FrameLayout? = mainEditorActivity.findViewById(R.id.layoutCenter)

    var layoutParentMainFunctionBottomLayer1: FrameLayout? =
        mainEditorActivity.findViewById(R.id.layoutParentMainFunctionBottomLayer1)

    var layoutParentMainFunctionBottomLayer2: FrameLayout? =
        mainEditorActivity.findViewById(R.id.layoutParentMainFunctionBottomLayer2)

    /**
     * This must stay declared above the EditorTransform properties, because Kotlin runs property
     * initializers in declaration order and those constructors read this value.
     */
    var layoutParentForDetailFunction: FrameLayout? =
        mainEditorActivity.findViewById(R.id.layoutParentForDetailFunction)

    var editorTransformIn: EditorTransform? = EditorTransform(
        mainEditorActivity,
        TransformAdapter.TRANSFORM_IN,
        layoutParentForDetailFunction,
        R.string.title_editor_transform_in,
        R.layout.layout_editor_transform
    )

    var editorTransformOut: EditorTransform? = EditorTransform(
        mainEditorActivity,
        TransformAdapter.TRANSFORM_OUT,
        layoutParentForDetailFunction,
        R.string.title_editor_transform_out,
        R.layout.layout_editor_transform
    )

    var editorTransformCombo: EditorTransform? = EditorTransform(
        mainEditorActivity,
        TransformAdapter.TRANSFORM_COMBO,
        layoutParentForDetailFunction,
        R.string.title_editor_transform_combo,
        R.layout.layout_editor_transform
    )

    /**
     * The sticker panels reuse the same title strings and layout as the clip panels and differ
     * only in the TransformAdapter constant passed in.
     */
    var stickerTransformIn: EditorTransform? = EditorTransform(
        mainEditorActivity,
        TransformAdapter.STICKER_TRANSFORM_IN,
        layoutParentForDetailFunction,
        R.string.title_editor_transform_in,
        R.layout.layout_editor_transform
    )
    var stickerTransformOut: EditorTransform? = EditorTransform(
        mainEditorActivity,
        TransformAdapter.STICKER_TRANSFORM_OUT,
        layoutParentForDetailFunction,
        R.string.title_editor_transform_out,
        R.layout.layout_editor_transform
    )
    var stickerTransformCombo: EditorTransform? = EditorTransform(
        mainEditorActivity,
        TransformAdapter.STICKER_TRANSFORM_COMBO,
        layoutParentForDetailFunction,
        R.string.title_editor_transform_combo,
        R.layout.layout_editor_transform
    )

    /**
     * These stay null until the matching show method's posted block has inflated the bar, and the
     * show methods use that null as their "not yet created" check.
     */
    var layoutButtonChildEditorTransform: LinearLayout? = null
    var layoutButtonChildBackground: LinearLayout? = null

    /**
     * This hides through the field, so it has no effect before the transform bar has been
     * inflated.
     */
    fun hideLayoutButtonChildEditorTransform() {
        mainEditorActivity.runOnUiThread {
            layoutButtonChildEditorTransform?.visibility = View.GONE
        }
    }

    /**
     * Only the callbacks from the call that inflates the bar are bound; a later call just sets the
     * bar visible and ignores the lambdas it receives.
     */
    fun showManagerBackground(
        mainEditorActivity: MainEditorActivity,
        onColor: () -> Unit,
        onPhoto: () -> Unit,
        onBlur: () -> Unit,
    ) {
        if (layoutButtonChildBackground == null) {
            // Inflation is queued with post instead of running at once, so the field is still null
            // when this method returns and is only set once the UI thread runs the block.
            layoutParentMainFunctionBottomLayer2?.post {
                //- Select Background: 1 màu -ảnh- mờ
                layoutButtonChildBackground =
                    View.inflate(
                        mainEditorActivity,
                        R.layout.layout_button_child_background, null
                    ) as LinearLayout?

                layoutButtonChildBackground?.setOnClickListener { }
                // The empty click listener set just above makes the bar's root clickable, so taps
                // on its blank areas are consumed and do not reach views underneath.
                layoutParentMainFunctionBottomLayer2?.addView(layoutButtonChildBackground!!)

                // One listener instance serves all four buttons and branches on the touched view's
                // id; an id not listed in the when does nothing.
                val onCloseManagerSelectBgAndMain = object : OnCustomClickListener {
                    override fun OnCustomClick(
                        view: View?,
                        motionEvent: MotionEvent?
                    ) {
                        when (view!!.id) {
                            R.id.btnClose -> {
                                // Close hides the bar through the id lookup in
                                // hideManagerBackground, so the bar object and its bindings
                                // survive for the next show call.
                                hideManagerBackground()
                            }

                            R.id.btnBackgroundColor -> {
                                onColor()
                            }

                            R.id.btnBackgroundImage -> {
                                onPhoto()
                            }

                            R.id.btnBackgroundBlur -> {
                                onBlur()
                            }
                        }
                    }
                }
                // Each `!!` requires the inflated layout to contain that button id; if one is
                // missing, the posted block throws after the bar has already been added.
                UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
                    layoutButtonChildBackground?.findViewById<LinearLayout>(
                        R.id.btnClose
                    )!!, onCloseManagerSelectBgAndMain
                )

                UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
                    layoutButtonChildBackground?.findViewById<LinearLayout>(
                        R.id.btnBackgroundColor
                    )!!, onCloseManagerSelectBgAndMain
                )

                UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
                    layoutButtonChildBackground?.findViewById<LinearLayout>(
                        R.id.btnBackgroundImage
                    )!!, onCloseManagerSelectBgAndMain
                )

                UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
                    layoutButtonChildBackground?.findViewById<LinearLayout>(
                        R.id.btnBackgroundBlur
                    )!!, onCloseManagerSelectBgAndMain
                )
            }
        } else {
            // This reuses the existing bar with its original callbacks; no listeners are rebound
            // here.
            layoutButtonChildBackground?.visibility = View.VISIBLE
        }
    }

    fun hideManagerBackground() {
        mainEditorActivity.runOnUiThread {
            // The lookup relies on the inflated bar's root carrying this id; if no view with it
            // exists in layer 2, nothing is hidden.
            layoutParentMainFunctionBottomLayer2?.findViewById<LinearLayout>(R.id.layoutButtonChildBackground)?.visibility =
                View.GONE
            // This asks layer 2 to lay out again now that the bar no longer takes space (GONE
            // rather than INVISIBLE).
            layoutParentMainFunctionBottomLayer2?.requestLayout()
        }
    }


    /**
     * This follows the same lazy inflate, add and bind sequence as showManagerBackground; only the
     * transform callbacks from the first call are kept.
     */
    fun showManagerTransform(
        mainEditorActivity: MainEditorActivity,
        onTransformIn: () -> Unit,
        onTransformOut: () -> Unit,
        onTransformCombo: () -> Unit,

        ) {
        if (layoutButtonChildEditorTransform == null) {
            layoutParentMainFunctionBottomLayer2?.post {
                layoutButtonChildEditorTransform =
                    View.inflate(
                        mainEditorActivity,
                        R.layout.layout_button_child_editor_transform, null
                    ) as LinearLayout?
                layoutButtonChildEditorTransform?.setOnClickListener { }
                // The bar is attached to layer 2 before its buttons are wired, so the findViewById
                // calls below search the bar's own subtree.
                layoutParentMainFunctionBottomLayer2?.addView(layoutButtonChildEditorTransform!!)

                val onCloseManagerTransform =
                    object : OnCustomClickListener {
                        override fun OnCustomClick(
                            view: View?,
                            motionEvent: MotionEvent?
                        ) {
                            when (view!!.id) {
                                R.id.btnCloseLayer2 -> {
                                    // Unlike the background bar's close button, this one sets the
                                    // field's visibility directly on the UI thread it already runs
                                    // on.
                                    layoutButtonChildEditorTransform?.visibility = View.GONE
                                }

                                R.id.btnEditorTransformIn -> {
                                    onTransformIn()
                                }

                                R.id.btnEditorTransformOut -> {
                                    onTransformOut()
                                }

                                R.id.btnEditorTransformCombo -> {
                                    onTransformCombo()
                                }
                            }
                        }
                    }

                // The close button is given the same shared listener as the three transform
                // buttons; the when inside it tells them apart.
                UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
                    layoutButtonChildEditorTransform?.findViewById<LinearLayout>(
                        R.id.btnCloseLayer2
                    )!!, onCloseManagerTransform
                )

                UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
                    layoutButtonChildEditorTransform?.findViewById<LinearLayout>(
                        R.id.btnEditorTransformIn
                    )!!, onCloseManagerTransform
                )

                UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
                    layoutButtonChildEditorTransform?.findViewById<LinearLayout>(
                        R.id.btnEditorTransformOut
                    )!!, onCloseManagerTransform
                )
                UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
                    layoutButtonChildEditorTransform?.findViewById<LinearLayout>(
                        R.id.btnEditorTransformCombo
                    )!!, onCloseManagerTransform
                )
            }
        } else {
            // The bar becomes visible again with the callbacks captured when it was first
            // inflated.
            layoutButtonChildEditorTransform?.visibility = View.VISIBLE
        }
    }

    fun hideManagerTransform() {
        mainEditorActivity.runOnUiThread {
            // This finds the bar by id inside layer 2 rather than through the field, so it works
            // even when called from a background thread before the field is read.
            layoutParentMainFunctionBottomLayer2?.findViewById<LinearLayout>(R.id.layoutButtonChildEditorTransform)?.visibility =
                View.GONE
            layoutParentMainFunctionBottomLayer2?.requestLayout()

        }
    }
}
