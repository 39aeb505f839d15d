/*
 * Error handler that drops any Throwable without logging or rethrowing it.
 */
package g3.videov2.module.uihome.activity

/** Lỗi getDataFromPath (_ -> Unit). */
internal object IgnoreDataFromPathError : (Throwable) -> Unit {
    override fun invoke(input: Throwable) {}
}
