package g3.module.cropmagic.ui.adapter

import android.content.Context

/**
 * The rectangle ratio list.
 */
class CropRectangleAdapter(context: Context) : CropRatioAdapter(context)
