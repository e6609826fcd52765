/*
 * Reads one top-level field of a JSON object string, returning the default when the text is not a
 * JSON object or the key is absent.
 */
package torrivo.ccbt.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

    public static String getString(String json, String key, String defaultValue) {
        try {
            return new JSONObject(json).getString(key);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public static int getInt(String json, String key, int defaultValue) {
        try {
            // A numeric string such as "3" is coerced to an int; a non-numeric value gives the
            // default.
            return new JSONObject(json).getInt(key);
        } catch (JSONException e) {
            return defaultValue;
        }
    }
}
