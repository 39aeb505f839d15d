package g3.version2.effects.define.videoeffects.party.model

import android.graphics.Color

class PartyColorful2Model {
    val defaultMinSpeed = 10f
    val maxSpeed = 10f

    var defaultSpeed: Float = 0f
        private set
    var minSpeed: Float = 0f
        private set
    var speedCurrent: Float = defaultSpeed

    val defaultFilter = 127f
    val maxFilter = 255f

    var minFilter: Float = 0f
        private set
    /**
     * Starts at 127f, roughly half of maxFilter (255f).
     */
    var filterCurrent = defaultFilter

    /**
     * parseColor takes a #RRGGBB string; these four colours are held in mutable fields, so callers
     * may replace them.
     */
    var color1 = Color.parseColor("#FFFF79")
    var color2 = Color.parseColor("#FF6F98")
    var color3 = Color.parseColor("#86FFFE")
    var color4 = Color.parseColor("#9C7AF3")
}
