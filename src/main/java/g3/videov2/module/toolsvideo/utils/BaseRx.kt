/*
 * Runs a caller's emitter block on the io scheduler and hands emitted values to onSuccess on the
 * main thread. All calls share one composite, so the first value from any call ends every pending
 * call.
 */
package g3.videov2.module.toolsvideo.utils

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class BaseRx {
    /**
     * The JvmName keeps the property getter from clashing on the JVM with getComposite() below.
     */
    @get:JvmName("composite")
    val composite = CompositeDisposable()
    fun getComposite(): CompositeDisposable = composite
    fun <T> observableCreate(
        onSubscribe: (ObservableEmitter<T>) -> Unit,
        onSuccess: (T) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // onError only reports the failure and leaves the composite untouched.
        composite.add(
            Observable
                .create<T> { t -> onSubscribe(t) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ t ->
                    onSuccess(t)
                    // A success clears the composite, which ends every
                    // subscription it holds.
                    composite.clear()
                }) { t ->
                    onError(t)
                }
        )
    }
}
