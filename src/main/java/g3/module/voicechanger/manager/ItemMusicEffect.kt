/*
 * Serializable value holding an effect's name, numeric ID and two drawables, plain and selected.
 */
package g3.module.voicechanger.manager

import android.graphics.drawable.Drawable
import java.io.Serializable

class ItemMusicEffect(val effectName: String, val effectID: Int, val drawableResource: Drawable, val drawableResourceSelected: Drawable) : Serializable
