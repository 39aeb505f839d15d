package g3.videov2.module.uihome.activity

/** TabSelected noop trong onTabSelectedListener. */
internal object IgnoreTabSelection : (String) -> Unit {
    /**
     * Tab selection is deliberately ignored here.
     */
    override fun invoke(tabSelected: String) {}
}
