/*
 * Gets the device's public IP by reading the first line of a plain-text web response on an IO
 * thread and hands it to the caller on the main thread. getLocationIp chains the two steps: once
 * an IP arrives, it sends it as a query to BASE_URL_LOCATION through
 * TopAppDataFactory.getLocationIp and passes countryCode2 from the result to onSuccess. Any
 * failure in either step goes to the single error callback the caller supplies.
 */
package g3.version2

import g3.videov2.module.uihome.retrofit.remote.TopAppDataFactory
import g3.videov2.module.uihome.utils.BaseRx
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.MalformedURLException

class IpManage {
    /**
     * Each call makes its own BaseRx composite to hold the subscription, so separate calls never
     * share or dispose each other's work.
     */
    private fun getIp(onSuccess:(String)->Unit,onError:()->Unit) {
        val baseRx = BaseRx()
        baseRx.getComposite().add(
            Observable.create(ObservableOnSubscribe<String> {
                try {
                    val url=java.net.URL("http://icanhazip.com/");
                    try {
                        val br =  BufferedReader( InputStreamReader( url.openStream() ) );
                        // use closes the reader and the stream it wraps once the first line is
                        // read; only that line is taken as the address.
                        val ip = br.use { reader -> reader.readLine() }
                        it.onNext(ip)
                    } catch (e: IOException) {
                        e.printStackTrace()
                        it.onError(e)
                    }
                 } catch (e: MalformedURLException) {
                    e.printStackTrace()
               }


            }).subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()).subscribe(
                Consumer<String> {
                    onSuccess.invoke(it)
                    // Disposing right after the first value ends this call's subscription; it runs
                    // on the main thread after onSuccess returns.
                    baseRx.getComposite().dispose()
                },
                Consumer<Throwable> {
                    // URL failures are caught above and never reach here, so onError may not run
                    // for them.
                    onError.invoke()
                }
            )
        )
    }
    /**
     * The location request starts only after getIp succeeds, so a failed IP fetch calls
     * onErrorLocation without making any location request.
     */
    fun getLocationIp(onSuccess:(String)->Unit,onErrorLocation:()->Unit){
        getIp(onSuccess = {ip->
            TopAppDataFactory().getLocationIp(CompositeDisposable(),BASE_URL_LOCATION,"?cmd=ip-country&ip=$ip",
                onDataSuccess = {
                    onSuccess.invoke("${it.countryCode2}")
                },
                onDataError = {
                    // Location lookup errors are reported to the caller
                    onErrorLocation.invoke()
                })
        },onError = onErrorLocation)
    }
    companion object{
        const val BASE_URL_LOCATION = "https://api.iplocation.net/"
    }
}
