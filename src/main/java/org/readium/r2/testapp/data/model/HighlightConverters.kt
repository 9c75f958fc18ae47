/*
 * Gives Room the conversions for the fields of Highlight that SQLite cannot store, all to and from
 * TEXT.
 */
package org.readium.r2.testapp.data.model

import androidx.room.TypeConverter
import org.json.JSONObject
import org.readium.r2.shared.publication.Locator

/**
 * Stores a highlight's style by name and its locations and text as JSON; each *FromString reads
 * back what the matching *ToString wrote.
 */
class HighlightConverters {

    @TypeConverter
    fun styleToString(style: Highlight.Style): String = style.name

    /**
     * valueOf throws IllegalArgumentException on a name that is not a constant.
     */
    @TypeConverter
    fun styleFromString(value: String): Highlight.Style = Highlight.Style.valueOf(value)

    /**
     * For example, locations with fragment p3, progression 0.5, position 4 and total progression
     * 0.2 are stored as a JSON object with those four keys.
     */
    @TypeConverter
    fun locationsToString(locations: Locator.Locations): String = locations.toJSON().toString()

    /**
     * JSONObject throws JSONException on text that is not a JSON object.
     */
    @TypeConverter
    fun locationsFromString(value: String): Locator.Locations = Locator.Locations.fromJSON(JSONObject(value))

    @TypeConverter
    fun textToString(text: Locator.Text): String = text.toJSON().toString()

    /**
     * A Text with after = null round-trips to after = null, because toJSON leaves the key out.
     */
    @TypeConverter
    fun textFromString(value: String): Locator.Text = Locator.Text.fromJSON(JSONObject(value))
}
