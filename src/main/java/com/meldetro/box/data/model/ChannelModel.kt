/*
 * Describes one channel as delivered in JSON. Every field must be present and non-null except
 * logo, which may be absent or null.
 */
package com.meldetro.box.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ChannelModel(
    @Json(name = "id")             val id: Int,
    @Json(name = "channel_number") val channelNumber: Int,
    @Json(name = "name")           val name: String,
    @Json(name = "logo")           val logo: String?,
    @Json(name = "stream_url")     val streamUrl: String,
    @Json(name = "category")       val category: String,
    @Json(name = "status")         val status: String
)
