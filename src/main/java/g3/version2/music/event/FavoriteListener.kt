/*
 * Declares an empty class with no members, parameters or behaviour.
 */
package g3.version2.music.event

class FavoriteListener
