/*
 * Shows a five-column grid of text templates for one entry of a text style and applies the tapped
 * template to the editor's current text sticker. The activity, style and list index must be passed
 * to init before the view is created, or no list is built. A tap pauses the preview, shows loading
 * and reads the template JSON through FontDataFactory. It then stores the link on the sticker,
 * loads an optional texture bitmap, hands both to the sticker controller and hides loading.
 * setAdapter marks the selected item from the link stored on the sticker.
 */
package g3.version2.text.fragment

import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import g3.version2.text.adapter.TextTemplateAdapter
import g3.version2.text.entities.TextStyle
import g3.version2.text.entities.TextTemplate
import g3.version2.text.font.FontDataFactory
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.util.AppUtil

import io.reactivex.disposables.CompositeDisposable

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class TextTemplateFragment : Fragment() {
    /**
     * Holds the subscriptions of template reads; onDestroy clears it so pending reads stop
     * delivering results.
     */
    private val compositeDisposable = CompositeDisposable()

    private var textTemplateAdapter: TextTemplateAdapter? = null
    internal var mainEditorActivity: MainEditorActivity? = null
    private var textStyle: TextStyle? = null
    private var position: Int? = null


    /**
     * Must run before onViewCreated; while any of these fields is null, the view stays without an
     * adapter.
     */
    fun init(mainEditorActivity: MainEditorActivity, textStyle: TextStyle, position: Int) {
        this.mainEditorActivity = mainEditorActivity
        this.textStyle = textStyle
        this.position = position
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return layoutInflater.inflate(R.layout.fragment_template_text, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (isPropertyNull()) return

        initAdapter()
    }

    private fun initAdapter() {
        // Items are square at 0.15277778 of screen width, e.g. a 1080-pixel-wide screen gives 165
        // pixels.
        val widthItemSelectEffect = (AppUtil.getWidthScreen(mainEditorActivity!!) * 0.15277778f).toInt()

        val adapter = TextTemplateAdapter(mainEditorActivity!!, textStyle!!,textStyle!!.listData!![position!!], widthItemSelectEffect, widthItemSelectEffect) { linkJson, linkTexture, selectLinkTemplate ->
            mainEditorActivity?.pausePreview(null, this.javaClass.name + " Item template Text click")

            // selectLinkTemplate is zero-based but the folder number is one-based, e.g. 0 gives
            // "<nameFolder>/1/<nameJson>.json" under startUrl.
            val tag = "${textStyle!!.listData!![position!!].nameFolder}/${selectLinkTemplate + 1}/${textStyle!!.listData!![position!!].nameJson}.json"
            mainEditorActivity?.showLoading(true)
            FontDataFactory().readTextTemplate(compositeDisposable, textStyle!!.startUrl.toString(), tag, { textTemplate ->
                GlobalScope.launch {
                    mainEditorActivity?.customViewMain?.controllerTextSticker?.itemSticker?.linkJsonTemplate = linkJson

                    applyTextTemplate(textTemplate, linkTexture)

                    mainEditorActivity?.hideLoading()
                }
            }, {
                // On a failed read only the loading indicator is hidden; the sticker keeps its
                // current template.
                mainEditorActivity?.hideLoading()
            })
        }

        view?.findViewById<RecyclerView>(R.id.rcViewTemplateText)?.let {
            it.layoutManager = GridLayoutManager(context, 5)
            it.adapter = adapter
        }
        this.textTemplateAdapter = adapter
        setAdapter()
    }

    /**
     * Glide's submit().get() blocks until the image is ready, so this must be called off the main
     * thread.
     */
    internal fun applyTextTemplate(textTemplate: TextTemplate, linkTexture: String) {
        textTemplate.linkTexture = linkTexture
        var bitmap: Bitmap? = null
        if (textTemplate.isTexture && linkTexture.isNotEmpty()) {
            try {
                bitmap = Glide.with(mainEditorActivity!!)
                    .asBitmap()
                    .load(linkTexture)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .submit()
                    .get()
            } catch (e: Exception) {
                // The template is still applied below, with a null bitmap.
                Log.e(tag, "applyTextTemplate fail linkTexture = $linkTexture")
            }
        }

        mainEditorActivity?.customViewMain?.controllerTextSticker?.setTextTemplateJson(textTemplate, bitmap)

        // Redraws the timeline so it shows the sticker's new look.
        mainEditorActivity?.customTimelineVideo?.managerPhotos?.controllerPhotos?.refreshDraw()

    }

    override fun onDestroy() {
        compositeDisposable.clear()
        super.onDestroy()
    }

    private fun isPropertyNull(): Boolean {
        if (mainEditorActivity == null) return true
        if (textStyle == null) return true
        if (position == null) return true

        return false
    }


    fun setAdapter() {
        // With no sticker or no stored link, toString gives the string "null".
        textTemplateAdapter?.linkSelect = mainEditorActivity?.customViewMain?.controllerTextSticker?.itemSticker?.linkJsonTemplate.toString()
        textTemplateAdapter?.notifyDataSetChanged()
    }


}
