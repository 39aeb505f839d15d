package g3.videov2.module.selectvideo.utils

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class BaseRx {

    /**
     * Holds the subscriptions created by observableCreate.
     */
    val composite = CompositeDisposable()

    inline fun <reified T> observableCreate(
        crossinline onSubscribe: (ObservableEmitter<T>) -> Unit,
        crossinline onSuccess: (T) -> Unit,
        crossinline onError: (Throwable) -> Unit
    ) {
        // The work in onSubscribe runs on the io scheduler; results and errors arrive on the main
        // thread.
        val observable = Observable.create(ObservableOnSubscribe<T> {
            onSubscribe(it)
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                onSuccess(it)
                // The whole composite is cleared after the first item, so later emissions and any
                // other subscriptions added to it are cancelled, while the composite stays usable
                // for later subscriptions.
                composite.clear()
            }, {
                // Errors do not dispose the composite.
                onError(it)
            })
        composite.add(observable)
    }
}
