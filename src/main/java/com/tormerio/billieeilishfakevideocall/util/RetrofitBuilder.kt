/*
 * Builds an ApiService for a base URL with a Jackson converter that ignores unknown JSON
 * properties, so extra server fields do not break parsing. Every call to buildRetrofit creates a
 * new Retrofit instance.
 */
package com.tormerio.billieeilishfakevideocall.util

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import retrofit2.Retrofit
import retrofit2.converter.jackson.JacksonConverterFactory

class RetrofitBuilder(private val baseUrl: String) {

    fun buildRetrofit(): ApiService = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(
            JacksonConverterFactory.create(
                jacksonObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            )
        )
        .build()
        .create(ApiService::class.java)

    companion object {
        // The trailing slash lets Retrofit resolve relative paths such as configuration under
        // /api/.
        const val CONFIG_SERVER = "http://config.example:8102/api/"
    }
}
