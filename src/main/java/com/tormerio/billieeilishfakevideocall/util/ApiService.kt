/*
 * Retrofit endpoints under the config server's base URL. Both are suspend calls that return the
 * raw Response, so callers check the status and body themselves.
 */
package com.tormerio.billieeilishfakevideocall.util

import com.tormerio.billieeilishfakevideocall.model.Configuration
import com.tormerio.billieeilishfakevideocall.model.MoreApps
import retrofit2.Response
import retrofit2.http.GET

interface ApiService {

    @GET("configuration")
    suspend fun getConfiguration(): Response<Configuration>

    @GET("moreApps")
    suspend fun getAllMoreApps(): Response<MoreApps>
}
