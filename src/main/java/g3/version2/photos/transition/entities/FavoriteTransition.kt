/*
 * Holds a display name and an item key; as a data class, two instances are equal when both values
 * match.
 */
package g3.version2.photos.transition.entities

data class FavoriteTransition (val name : String, val keyItem : String)
