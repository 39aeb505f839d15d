package g3.videoeditor.util

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * The LinearLayoutManager of the music lists, whose rows change while downloads run: it runs no
 * predictive item animations.
 */
class LinearLayoutManagerWrapper(context: Context?, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {

    override fun supportsPredictiveItemAnimations(): Boolean {
        return false
    }
}
