/*
 * Empty marker interface that serves as a shared supertype for recycler listeners.
 */
package g3.module.cropmagic.ui.base

open interface BaseRecyclerListener {
}
