/*
 * Retrofit declaration that posts a RequestSayHi as the body to /v1/chat/SayHi and emits the
 * SayHiResults reply.
 */
package app.network.api

import com.miralio.project.girlchat.bean.RequestSayHi
import com.miralio.project.girlchat.bean.SayHiResults
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface SayHiApi {

    @POST("/v1/chat/SayHi")
    fun sayHi(@Body request: RequestSayHi): Observable<SayHiResults>
}
