/*
 * Holds the two parts of a reading position that a highlight keeps, each with a JSON round trip.
 * toJSON builds a JSONObject, and the companion fromJSON reads one back into an equal value. A
 * null field is left out of the JSON rather than written, and fromJSON turns a missing key back
 * into null, so each pair of calls is symmetric.
 */
package org.readium.r2.shared.publication

import org.json.JSONArray
import org.json.JSONObject

/**
 * A position in a publication. Only its locations and text parts are used here, stored as JSON by
 * [org.readium.r2.testapp.data.model.HighlightConverters].
 */
class Locator {

    data class Locations(
        val fragments: List<String> = emptyList(),
        val progression: Double? = null,
        val position: Int? = null,
        val totalProgression: Double? = null,
    ) {
        /**
         * JSONObject.put with a null value removes the key, so a null progression, position or
         * totalProgression writes nothing; an empty fragments list is skipped in the same way.
         */
        fun toJSON(): JSONObject = JSONObject().apply {
            if (fragments.isNotEmpty()) put("fragments", JSONArray(fragments))
            put("progression", progression)
            put("position", position)
            put("totalProgression", totalProgression)
        }

        companion object {
            fun fromJSON(json: JSONObject): Locations {
                // A missing "fragments" key becomes an empty array, so the list reads back empty.
                val fragments = json.optJSONArray("fragments") ?: JSONArray()
                // optDouble yields NaN for a missing key, and takeUnless maps that back to null;
                // position is read only when present, because getInt throws on a missing key.
                return Locations(
                    fragments = (0 until fragments.length()).map { fragments.getString(it) },
                    progression = json.optDouble("progression").takeUnless { it.isNaN() },
                    position = json.takeIf { it.has("position") }?.getInt("position"),
                    totalProgression = json.optDouble("totalProgression").takeUnless { it.isNaN() },
                )
            }
        }
    }

    data class Text(
        val before: String? = null,
        val highlight: String? = null,
        val after: String? = null,
    ) {
        fun toJSON(): JSONObject = JSONObject().apply {
            put("before", before)
            put("highlight", highlight)
            put("after", after)
        }

        companion object {
            /**
             * optString with a null fallback returns null for a key that toJSON left out; for
             * example, Text(after = null) writes no "after" key and reads back as after = null.
             */
            fun fromJSON(json: JSONObject): Text = Text(
                before = json.optString("before", null),
                highlight = json.optString("highlight", null),
                after = json.optString("after", null),
            )
        }
    }
}
