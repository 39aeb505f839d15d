/*
 * Bundles a BaseItemEffect with a title resource id, an old adapter index and a key string.
 */
package g3.version2.effects.define

import g3.version2.effects.BaseItemEffect

class ItemEffect(
    var baseItemEffect: BaseItemEffect,
    var idStringTitle: Int,
    var indexPositionInAdapterOld: Int,
    var keyDefineEffect: String
){

}
