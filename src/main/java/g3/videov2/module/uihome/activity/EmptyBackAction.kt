package g3.videov2.module.uihome.activity

/** Callback rỗng cho onBackView trong removeItemProject. */
internal object EmptyBackAction : () -> Unit {
    /**
     * Passed where a back callback is required but nothing should happen.
     */
    override fun invoke() {}
}
