/*
 * A Gson deserializer that reads a JSON element as a long and wraps it in an MSLong.
 */
package com.huaban.android.muse.models.api

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class MSLongTypeDeserializer : JsonDeserializer<MSLong> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): MSLong {
        // json?.asLong is null only when json itself is null, and that case gives MSLong(0L).
        return if (json?.asLong != null) MSLong(json.asLong) else MSLong(0L)
    }
}
