/*
 * Common holder type; each adapter casts it back to its own ViewHolder.
 */
package g3.videoeditor.apdapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
}
