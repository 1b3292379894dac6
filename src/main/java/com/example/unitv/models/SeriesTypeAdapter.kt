package com.example.unitv.models

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.lang.reflect.Type

/**
 * Reads a series object of the service, whose ids and dates come as numbers or as text, and whose
 * text fields may be null or missing.
 */
class SeriesTypeAdapter : JsonDeserializer<Series> {

    private fun JsonObject.text(name: String): String? {
        val value = get(name)
        return if (value == null || value.isJsonNull || !value.isJsonPrimitive) null else value.asString
    }

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Series {
        val obj = json.asJsonObject
        return Series(
            seriesId = obj.text("series_id")?.trim()?.toIntOrNull() ?: 0,
            name = obj.text("name").orEmpty(),
            cover = obj.text("cover"),
            plot = obj.text("plot"),
            cast = obj.text("cast"),
            genre = obj.text("genre"),
            categoryId = obj.text("category_id")?.trim().orEmpty(),
            categoryName = obj.text("category_name"),
            lastModified = obj.text("last_modified"),
            edlAdded = obj.text("added")
        )
    }
}
