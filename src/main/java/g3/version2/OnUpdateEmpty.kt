package g3.version2

// No-op default listener
internal object OnUpdateEmpty : (Float, Int) -> Unit {
  /**
   * Ignores the fraction and adapter position it receives; a shared do-nothing default.
   */
  override fun invoke(p1: Float, p2: Int) {

  }
}
