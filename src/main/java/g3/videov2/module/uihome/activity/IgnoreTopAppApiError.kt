package g3.videov2.module.uihome.activity

/** Bỏ qua lỗi top app API (_ -> Unit). */
internal object IgnoreTopAppApiError : (Throwable) -> Unit {
    /**
     * Swallows every error from the top app API, so a failed call leaves the UI unchanged and
     * reports nothing.
     */
    override fun invoke(input: Throwable) {}
}
