/*
 * Recycler item callback that passes the clicked item of type T with its position.
 */
package g3.module.cropmagic.ui.base

open interface OnRecyclerObjectClickListener<T> : BaseRecyclerListener {
    fun onItemClicked(item: T, position: Int)
}
