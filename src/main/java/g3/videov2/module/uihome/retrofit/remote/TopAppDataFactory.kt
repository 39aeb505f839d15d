/*
 * Runs the network requests and processes the top app response. Both fetch methods build a client
 * for the given base URL and run the request on the IO scheduler. They deliver the result or error
 * on the Android main thread and register the subscription in the caller's CompositeDisposable, so
 * clearing it cancels pending requests. readDataTopApp copies the app list and advances a reload
 * counter kept in Hawk.
 */
package g3.videov2.module.uihome.retrofit.remote

import android.util.Log
import com.orhanobut.hawk.Hawk
import g3.videov2.module.uihome.entities.TopAppDataModel
import g3.videov2.module.uihome.entities.TopAppResponseModel
import g3.videov2.module.uihome.retrofit.api.TopAppDataClient
import g3.videov2.module.uihome.template.location.entities.IpLocation
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class TopAppDataFactory() {
    fun getDataTopApp(
        compositeDisposable: CompositeDisposable,
        urlApi: String,
        parameterName: String,
        onDataSuccess: (topAppResponseModel: TopAppResponseModel) -> Unit,
        onDataError: (error: Throwable) -> Unit
    ) {

        // The string passed through @Url resolves against urlApi, so a full URL here overrides the
        // base.
        val getTopApp = TopAppDataClient.getClient(urlApi).getApiDataTopApp(parameterName)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        compositeDisposable.add(
            getTopApp.subscribe(
                { onDataSuccess(it) }, { onDataError(it) }
            ))
    }

    fun getLocationIp(
        compositeDisposable: CompositeDisposable,
        urlApi: String,
        parameterName: String,
        onDataSuccess: (ipLocation: IpLocation) -> Unit,
        onDataError: (error: Throwable) -> Unit
    ) {
        val getTopApp = TopAppDataClient.getClient(urlApi).getApiLocation(parameterName)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        compositeDisposable.add(
            getTopApp.subscribe(
                { onDataSuccess(it) }, { onDataError(it) }
            ))
    }

    fun readDataTopApp(
        data: TopAppResponseModel,
        onSuccess: (ArrayList<TopAppDataModel>) -> Unit
    ) {
        try {
            val topAppDataModel = ArrayList<TopAppDataModel>()
            topAppDataModel.addAll(data.listApp)
            // A missing key yields 0, and the counter wraps: a stored 20 becomes 21, exceeds MAX
            // (20) and is reset to 0, while a stored 5 is saved as 6.
            var currentTopAppReload =
                Hawk.get<Int>(TopAppDataClient.HAWK_TOP_APP_RELOAD, 0)
            currentTopAppReload++
            if (currentTopAppReload > TopAppDataClient.MAX_TOP_APP_RELOAD) {
                Hawk.put(TopAppDataClient.HAWK_TOP_APP_RELOAD, 0)
            } else {
                Hawk.put(TopAppDataClient.HAWK_TOP_APP_RELOAD, currentTopAppReload)
            }
            onSuccess(topAppDataModel)
        } catch (ex: Exception) {
            // Any exception is only logged here, and onSuccess is then never called.
            Log.e("TAG", " Exception " + ex)
        }
    }


}
