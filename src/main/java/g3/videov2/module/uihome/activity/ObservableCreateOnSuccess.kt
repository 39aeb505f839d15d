package g3.videov2.module.uihome.activity

import g3.videov2.module.uihome.utils.BaseRx

/** Composite dispose trong Observable.create subscribe. */
class ObservableCreateOnSuccess(
    private val onSuccess: (Any?) -> Unit,
    private val rx: BaseRx,
) : (Any?) -> Unit {
    /**
     * The composite is cleared after onSuccess runs, which ends every subscription it holds and
     * leaves it usable for later ones.
     */
    override fun invoke(input: Any?) {
        onSuccess(input)
        rx.getComposite().clear()
    }
}
