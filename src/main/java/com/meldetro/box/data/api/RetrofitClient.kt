/*
 * Process-wide ApiService, built on first use from the build's base URL with a default Moshi
 * converter; the synchronized lazy yields one instance.
 */
package com.meldetro.box.data.api

import com.meldetro.box.BuildConfig
import com.squareup.moshi.Moshi
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

object RetrofitClient {
    val apiService: ApiService by lazy {
        Retrofit.Builder()
            .baseUrl(BuildConfig.API_BASE_URL)
            .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().build()))
            .build()
            .create(ApiService::class.java)
    }
}
