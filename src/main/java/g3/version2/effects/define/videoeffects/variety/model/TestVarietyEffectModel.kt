/*
 * Settings of the test variety effect, serialized with Gson; color defaults to black.
 */
package g3.version2.effects.define.videoeffects.variety.model

import android.graphics.Color

internal class TestVarietyEffectModel {
    var color = Color.BLACK
}
