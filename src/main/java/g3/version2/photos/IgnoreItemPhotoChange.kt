/*
 * Callback object that takes an ItemPhoto and ignores it.
 */
package g3.version2.photos

internal object IgnoreItemPhotoChange : (ItemPhoto) -> Unit {

    override fun invoke(photo: ItemPhoto) {

    }
}
