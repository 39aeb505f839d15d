/*
 * Holds one mutable color as an Android color int, starting at black.
 */
package g3.version2.effects.define.videoeffects.comic.model

import android.graphics.Color

class TestComicEffectModel {
    var color : Int = Color.BLACK
}
