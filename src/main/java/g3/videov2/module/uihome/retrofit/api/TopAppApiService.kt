/*
 * Retrofit interface with two GET calls whose URL is given on each call, each emitting one
 * response as an RxJava Single.
 */
package g3.videov2.module.uihome.retrofit.api

import g3.videov2.module.uihome.entities.TopAppResponseModel
import g3.videov2.module.uihome.template.location.entities.IpLocation
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Url

interface TopAppApiService {
    @GET
    fun getApiDataTopApp(
        @Url parameterName: String,
    ): Single<TopAppResponseModel>

    @GET
    fun getApiLocation(
        @Url parameterName: String,
    ): Single<IpLocation>

}
