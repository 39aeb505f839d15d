/*
 * Builds one row of the audio picker. Both constructors inflate the row layout into this
 * RelativeLayout, and then initView fills the row's icon and label from the ItemPickAudio styled
 * attributes. Attribute index 0 is read as the start icon's drawable resource id, and index 1 as
 * the label text.
 */
package g3.version2.music.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import g3.videoeditor.R

class ItemPickAudioView : RelativeLayout {
    private var startDrawableId = 0
    private var textContent: String? = ""

    constructor(context: Context) : super(context) {
        // Inflation has to come before initView, because its findViewById calls look for the
        // children that this layout adds.
        LayoutInflater.from(context).inflate(R.layout.pick_audio_item_layout, this, true)
        initView(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.pick_audio_item_layout, this, true)
        initView(context, attrs)
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        // Any exception is printed and swallowed, so the row is still shown with whatever was set
        // before the failure.
        try {
            val typeArray =
                context.obtainStyledAttributes(attrs, R.styleable.ItemPickAudio)
            val imgIconStart = findViewById<ImageView?>(R.id.imgIconStart)

            val tvContent: TextView? = findViewById(R.id.tvContent)
            startDrawableId = typeArray.getResourceId(0, 0)
            textContent = typeArray.getString(1)

            imgIconStart?.setImageResource(startDrawableId)
            // A missing or empty text attribute becomes an empty string, so textContent is never
            // left null.
            if (TextUtils.isEmpty(textContent)) textContent = ""
            tvContent?.text = textContent
            typeArray.recycle()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
