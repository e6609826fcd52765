/*
 * Parses JSON text into an object of the given class using one shared Gson instance.
 */
package torrivo.ccbt.utils;

import com.google.gson.Gson;

public class GsonUtil {
    private static final Gson gson = new Gson();

    public static <T> T GsonToBean(String gsonString, Class<T> cls) {
        return gson.fromJson(gsonString, cls);
    }
}
