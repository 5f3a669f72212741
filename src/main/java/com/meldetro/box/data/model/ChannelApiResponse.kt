/*
 * Holds one channel-list response: a success flag and the decoded list of channels.
 */
package com.meldetro.box.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ChannelApiResponse(
    @Json(name = "success") val success: Boolean,
    @Json(name = "data")    val data: List<ChannelModel>
)
