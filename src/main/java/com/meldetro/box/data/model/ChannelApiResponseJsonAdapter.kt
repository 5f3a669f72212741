/*
 * Converts ChannelApiResponse to and from a JSON object with the keys "success" and "data". At
 * construction it asks the Moshi instance for a Boolean adapter and a List<ChannelModel> adapter,
 * and every value is delegated to one of these. fromJson scans keys in any order into nullable
 * locals and builds the response only after the object closes. toJson writes both keys in a fixed
 * order.
 */
package com.meldetro.box.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ChannelApiResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ChannelApiResponse>() {
  /**
   * The index order sets the when branches in fromJson: "success" selects 0, "data" selects 1, and
   * any other key yields -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "data")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "success")

  private val listOfChannelModelAdapter: JsonAdapter<List<ChannelModel>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ChannelModel::class.java),
      emptySet(), "data")

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("ChannelApiResponse").append(')') }

  override fun fromJson(reader: JsonReader): ChannelApiResponse {
    var success: Boolean? = null
    var data: List<ChannelModel>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit "success": null is rejected at once instead of being treated as an absent
          // key.
          success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
              "success", reader)
        }
        1 -> {
          data = listOfChannelModelAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_",
              "data", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Both fields are required, so a key that never appeared is still null at this point and fails
    // here. A repeated key keeps its last value.
    return ChannelApiResponse(
        success = success ?: throw Util.missingProperty("success", "success", reader),
        data = data ?: throw Util.missingProperty("data_", "data", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: ChannelApiResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("data")
    listOfChannelModelAdapter.toJson(writer, value_.data)
    writer.endObject()
  }
}
