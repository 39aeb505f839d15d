/*
 * Exposes two compile-time float constants through a companion object.
 */
package g3.version2.text.animsticker.define.animin

class AnimInConstant {
    companion object{
        const val blurRadius  = 15f
        const val offsetX = 10f
    }
}
