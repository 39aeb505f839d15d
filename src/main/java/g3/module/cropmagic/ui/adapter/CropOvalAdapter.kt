package g3.module.cropmagic.ui.adapter

import android.content.Context

/**
 * The oval ratio list.
 */
class CropOvalAdapter(context: Context) : CropRatioAdapter(context)
