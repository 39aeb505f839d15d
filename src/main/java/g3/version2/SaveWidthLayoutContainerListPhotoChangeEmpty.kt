package g3.version2

// No-op default listener
internal object SaveWidthLayoutContainerListPhotoChangeEmpty : () -> Unit {
  /**
   * Shared instance used where a listener is required but nothing should happen.
   */
  override fun invoke() {

  }
}
