/*
 * Holds thirteen mutable Boolean flags, all starting false. No code in this class reads or changes
 * them.
 */
package g3.version2.frames

class DataFrames {
    var isNeedLoadBitmap1 = false
    var isNeedLoadBitmap2 = false
    var isNeedLoadBitmap2Loop = false
    var isNeedLoadBitmap3 = false
    var isNeedLoadBitmap4 = false
    var isNeedLoadBitmap4Loop = false
    var isNeedLoadBitmap5 = false
    var isNeedLoadBitmap6 = false
    var isNeedLoadBitmap6Loop = false
    var isNeedLoadBitmap7 = false
    var isNeedLoadBitmap8 = false
    var isNeedLoadBitmap8Loop = false
    var isNeedLoadBitmap9 = false
}
