/*
 * An item-click callback that carries only the clicked position.
 */
package g3.videoeditor.myinterface

interface OnItemClickSticker {
    fun OnItemClick(position: Int)
}
