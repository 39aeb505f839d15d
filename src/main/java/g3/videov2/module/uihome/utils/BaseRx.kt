package g3.videov2.module.uihome.utils

import g3.videov2.module.uihome.activity.ObservableCreateOnSuccess
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class BaseRx {
    private val compositeDisposable = CompositeDisposable()
    fun getComposite(): CompositeDisposable = compositeDisposable

    /**
     * Work runs on the IO scheduler and both callbacks run on the main thread. The emitter is
     * handed to the caller, who must call onNext or onError.
     */
    fun <T> observableCreate(
        onSubscribe: (ObservableEmitter<T>) -> Unit,
        onSuccess: (data: T) -> Unit,
        onError: (error: Throwable) -> Unit
    ) {
        getComposite().add(
            Observable.create<T> { emitter ->
                onSubscribe(emitter)
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                // Clearing the shared composite after the first success also disposes every
                // other subscription added through this instance, while the composite stays usable
                // for later subscriptions.
                .subscribe(ObservableCreateOnSuccess({ message -> @Suppress("UNCHECKED_CAST") onSuccess(message as T) }, this)::invoke, { error ->
                    onError(error)
                })
        )
    }
}
