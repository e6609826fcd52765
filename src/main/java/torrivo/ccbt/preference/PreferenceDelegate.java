/*
 * Writes a SharedPreferences edit synchronously with commit, blocking the caller until the write
 * finishes.
 */
package torrivo.ccbt.preference;

import android.content.SharedPreferences;

public class PreferenceDelegate {

    public static void commit(SharedPreferences.Editor editor) {
        editor.commit();
    }
}
