/*
 * Converts ChannelModel to and from a JSON object with seven snake_case keys. At construction it
 * takes three adapters from Moshi: one for Int, one for non-null String, and a nullable String
 * adapter used only for logo. fromJson collects values into nullable locals while scanning keys in
 * any order, then checks for missing fields and builds the model. toJson writes all seven keys in
 * a fixed order.
 */
package com.meldetro.box.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ChannelModelJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ChannelModel>() {
  /**
   * Positions map to the when branches below, e.g. "stream_url" selects 4. Keys match exactly, so
   * "streamUrl" or "Name" yields -1 and is skipped.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "channel_number", "name",
      "logo", "stream_url", "category", "status")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "logo")

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("ChannelModel").append(')') }

  /**
   * If a key occurs twice in one object, the later value wins, because each branch simply
   * reassigns its local.
   */
  override fun fromJson(reader: JsonReader): ChannelModel {
    var id: Int? = null
    var channelNumber: Int? = null
    var name: String? = null
    var logo: String? = null
    var streamUrl: String? = null
    var category: String? = null
    var status: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
          channelNumber = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("channelNumber",
              "channel_number", reader)
        }
        2 -> {
          name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
        }
        3 -> {
          // There is no null check here, so an explicit JSON null and an absent key both leave
          // logo null.
          logo = nullableStringAdapter.fromJson(reader)
        }
        4 -> {
          streamUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("streamUrl",
              "stream_url", reader)
        }
        5 -> {
          category = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("category",
              "category", reader)
        }
        6 -> {
          status = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status", "status",
              reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Absent required keys are caught here, after endObject, while explicit nulls were already
    // rejected in the loop. For example, {"id":1} fails on channel_number, the first missing field
    // checked.
    return ChannelModel(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        channelNumber = channelNumber ?: throw Util.missingProperty("channelNumber",
            "channel_number", reader),
        name = name ?: throw Util.missingProperty("name", "name", reader),
        logo = logo,
        streamUrl = streamUrl ?: throw Util.missingProperty("streamUrl", "stream_url", reader),
        category = category ?: throw Util.missingProperty("category", "category", reader),
        status = status ?: throw Util.missingProperty("status", "status", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: ChannelModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("channel_number")
    intAdapter.toJson(writer, value_.channelNumber)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    // A null logo goes through the nullable adapter to the writer instead of failing as a null in
    // the other fields would.
    writer.name("logo")
    nullableStringAdapter.toJson(writer, value_.logo)
    writer.name("stream_url")
    stringAdapter.toJson(writer, value_.streamUrl)
    writer.name("category")
    stringAdapter.toJson(writer, value_.category)
    writer.name("status")
    stringAdapter.toJson(writer, value_.status)
    writer.endObject()
  }
}
