package g3.version2

// No-op default listener
internal object OnTouchUpEmpty:()->Unit{
  /**
   * Shared instance used where a touch-up listener is required but nothing should happen.
   */
  override fun invoke() {

  }
}
