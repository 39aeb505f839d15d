/*
 * Builds Retrofit clients for the API service and holds the Hawk keys and reload limit that the
 * remote factory shares. Each getClient call creates a fresh OkHttp client with 60-second connect
 * and read timeouts, RxJava 2 call adapters and Gson parsing.
 */
package g3.videov2.module.uihome.retrofit.api

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object TopAppDataClient {
    const val HAWK_TOP_APP_DATA = "HAWK_TOP_APP_DATA"
    const val HAWK_TOP_APP_RELOAD = "HAWK_TOP_APP_RELOAD"
    /**
     * Upper bound for the stored reload counter; readDataTopApp resets the counter to 0 once it
     * passes this value.
     */
    const val MAX_TOP_APP_RELOAD = 20

    fun getClient(api: String): TopAppApiService {
        val client = OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build()

        return Retrofit.Builder()
            .client(client)
            .baseUrl(api)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(TopAppApiService::class.java)
    }
}
