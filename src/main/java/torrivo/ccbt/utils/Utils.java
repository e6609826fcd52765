/*
 * Decodes response bytes as UTF-8 text and shows short toasts.
 */
package torrivo.ccbt.utils;

import android.content.Context;
import android.widget.Toast;

import java.nio.charset.StandardCharsets;

public class Utils {

    public static String getJson(byte[] bytes) {
        // Malformed UTF-8 sequences become replacement characters instead of throwing.
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static void showToastShort(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
