package lib.admob

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

object AdsAdMobUtils {
    /** Calls [callBack] on the main thread every [timeMillis] ms until the returned timer is disposed. */
    @JvmStatic
    fun startTimer(timeMillis: Int, callBack: () -> Unit): Disposable =
        Observable.interval(timeMillis.toLong(), TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { callBack() }
}
