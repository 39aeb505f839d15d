package g3.videov2.module.uihome.activity

/** Callback rỗng trong onPermissionPermanentlyDenied. */
internal object NoOpPermissionDenied : () -> Unit {
    /**
     * Does nothing when permission is permanently denied.
     */
    override fun invoke() {}
}
