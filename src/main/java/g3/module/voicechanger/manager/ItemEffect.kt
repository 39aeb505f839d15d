/*
 * An immutable effect entry that pairs a name and an integer ID with a normal drawable and a
 * selected drawable.
 */
package g3.module.voicechanger.manager

import android.graphics.drawable.Drawable

import java.io.Serializable

class ItemEffect(val effectName: String, val effectID: Int, val drawableResource: Drawable, val drawableResourceSelected: Drawable) : Serializable
