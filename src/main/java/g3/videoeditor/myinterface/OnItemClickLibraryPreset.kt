/*
 * An item-click callback carrying a position, a nullable draw-mode string and an alpha.
 */
package g3.videoeditor.myinterface

interface OnItemClickLibraryPreset {
    fun OnItemClick(position: Int, modeDraw: String?, alphaDraw: Int)
}
