package validation

import app.adapter.MultiAdapter
import com.google.gson.JsonElement

/**
 * Checks a JSON value level by level: a primitive is valid, an array is valid when it is not
 * empty and all its elements are (MultiAdapter.allValid), an object when every member value is.
 * Nesting deeper than MAX_LEVEL is invalid.
 */
class ElementValidator {
    fun validate(element: JsonElement, level: Int, path: String?): Boolean {
        if (level > MAX_LEVEL) {
            return false
        }
        return when {
            element.isJsonArray -> MultiAdapter(this, 27).allValid(element.asJsonArray, level + 1, path)
            element.isJsonObject -> element.asJsonObject.entrySet().all { (key, value) ->
                value.isJsonNull || validate(value, level + 1, if (path == null) key else "$path.$key")
            }
            else -> true
        }
    }

    companion object {
        const val MAX_LEVEL = 10
    }
}
