/*
 * Robolectric tests of the Preferences store. The first test writes through both the generic put
 * and the typed setters, drops the singleton with newPreferences so a fresh instance must read the
 * values back, and reads each one through the other API family; it then checks remove, contains
 * and clear. The second test checks that saveUserInfo stores every given user field plus a
 * first-login flag, and that clearUserInfo removes all of them.
 */
package torrivo.ccbt.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import torrivo.ccbt.AppTest;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest extends AppTest {

    @Test
    public void valuesWrittenOneWayReadBackTheOthers() throws Exception {
        Preferences preferences = Preferences.getInstance(app);
        preferences.put(app, "s", "text");
        preferences.put(app, "i", 7);
        preferences.put(app, "l", 9L);
        preferences.put(app, "b", true);
        preferences.put(app, "f", 1.5f);
        preferences.setStringData("s2", "value");
        preferences.setIntData("i2", 3);
        preferences.setLongData("l2", 4L);
        preferences.setBooleanData("b2", true);
        preferences.setUserAuto(true);

        // Clearing the singleton makes the reads below go through a new Preferences instance
        // instead of the one that wrote.
        newPreferences();
        preferences = Preferences.getInstance(app);
        assertEquals("text", preferences.getStringData("s"));
        assertEquals(7, preferences.getIntData("i"));
        assertEquals(9L, preferences.getLongData("l"));
        assertTrue(preferences.getBooleanData("b"));
        // Floats have no typed getter, so 1.5f is read back through the generic get with a float
        // default.
        assertEquals(1.5f, preferences.get(app, "f", 0f));
        assertEquals("value", preferences.get(app, "s2", ""));
        assertEquals(3, preferences.get(app, "i2", 0));
        assertEquals(4L, preferences.get(app, "l2", 0L));
        assertEquals(true, preferences.get(app, "b2", false));
        // setUserAuto(true) reads back as the int 1.
        assertEquals(1, preferences.getUserAuto());
        // getAll equals the contents of the private preferences file named ccbt, so that file is
        // the backing store.
        assertEquals(preferences.getAll(app), app.getSharedPreferences("ccbt", Context.MODE_PRIVATE).getAll());

        preferences.remove(app, "s");
        assertFalse(preferences.contains(app, "s"));
        assertTrue(preferences.contains(app, "s2"));
        preferences.clear(app);
        assertTrue(preferences.getAll(app).isEmpty());
    }

    @Test
    public void clearUserInfoRemovesWhatSaveUserInfoStored() {
        Map<String, Object> info = new HashMap<>();
        // Fifteen user fields, each given the value key + "-value"; for example, USER_NAME, whose
        // key is user_name, stores user_name-value.
        for (String key : new String[] {Preferences.USER_ID, Preferences.USER_NAME, Preferences.USER_PASS, Preferences.USER_SEX,
                Preferences.USER_PHONE, Preferences.REAL_NAME, Preferences.USER_PIC, Preferences.USER_CLAZZ_ID,
                Preferences.USER_CLAZZ_NAME, Preferences.USER_SCHOOL_NAME, Preferences.USER_TUIID, Preferences.USER_SCHOOL_ID,
                Preferences.USER_OVER_COUNT, Preferences.USER_EXCEED_STU, Preferences.USER_TEACHER_INFO}) {
            info.put(key, key + "-value");
        }
        Preferences preferences = Preferences.getInstance(app);
        preferences.saveUserInfo(info);
        assertEquals("user_name-value", preferences.getStringData(Preferences.USER_NAME));
        assertEquals("teacherinfo-value", preferences.getStringData(Preferences.USER_TEACHER_INFO));
        assertTrue(preferences.getBooleanData(Preferences.USER_IS_FIRST));
        // Fifteen fields plus the USER_IS_FIRST flag make sixteen entries, so saveUserInfo writes
        // nothing else.
        assertEquals(info.size() + 1, preferences.getAll(app).size());

        preferences.clearUserInfo();
        // An empty store afterwards shows clearUserInfo also removes the first-login flag it did
        // not receive.
        assertTrue(preferences.getAll(app).isEmpty());
    }
}
