/*
 * Pairs a key of any type with a title string.
 */
package g3.version2.text.entities

data class DataTitleAni<T>(
    val key: T,
    val title: String
)
