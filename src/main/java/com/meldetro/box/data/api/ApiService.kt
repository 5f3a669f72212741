/*
 * Retrofit declaration of the channel list endpoint: each argument is sent as a named query
 * parameter of GET api/channels, and Moshi parses the reply into ChannelApiResponse.
 */
package com.meldetro.box.data.api

import com.meldetro.box.data.model.ChannelApiResponse
import retrofit2.http.GET
import retrofit2.http.Query

interface ApiService {
    @GET("api/channels")
    suspend fun getChannels(
        @Query("api_key") apiKey: String,
        @Query("limit") limit: Int,
        @Query("per_page") perPage: Int,
        @Query("live_limit") liveLimit: Int,
        @Query("category_limit") categoryLimit: Int,
        @Query("timeout") timeout: Int
    ): ChannelApiResponse
}
