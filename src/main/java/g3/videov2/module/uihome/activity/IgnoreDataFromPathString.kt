package g3.videov2.module.uihome.activity

/** Bỏ qua giá trị onNext("") trong getDataFromPath. */
internal object IgnoreDataFromPathString : (String) -> Unit {
    /**
     * The emitted value carries no data, so it is ignored.
     */
    override fun invoke(input: String) {}
}
