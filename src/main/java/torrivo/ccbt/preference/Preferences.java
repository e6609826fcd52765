/*
 * Stores app settings and the logged-in user's profile in one private SharedPreferences file,
 * named by Constants.SharedName, through a lazily created singleton. There are two write paths.
 * The generic put, remove and clear build a fresh editor each time and hand it to
 * PreferenceDelegate.commit, while the typed setters share one editor made in the constructor and
 * commit it themselves. Getters read spf with fixed defaults. clearUserInfo removes every key
 * saveUserInfo writes, plus user_info.
 */
package torrivo.ccbt.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Map;
import java.util.Objects;

import torrivo.ccbt.utils.Constants;

public class Preferences {
    private SharedPreferences spf;
    /**
     * One editor is kept for the object's lifetime. The typed setters put to it and commit, so a
     * commit made by one setter also writes anything else left pending on this editor.
     */
    private SharedPreferences.Editor editor;
    private static Preferences instance;
    private Context context;

    /**
     * The first call creates the instance, and its context supplies the stored application
     * context; later calls ignore their argument. synchronized stops two threads from each
     * creating an instance.
     */
    public static synchronized Preferences getInstance(Context context) {
        if (instance == null) instance = new Preferences(context);
        return instance;
    }

    private Preferences(Context context) {
        this.context = context.getApplicationContext();
        spf = context.getSharedPreferences(Constants.SharedName, Context.MODE_PRIVATE);
        editor = spf.edit();
    }

    /**
     * Picks the SharedPreferences type from the object's runtime class. Any other type is stored
     * as its toString text, so get can only read it back with a String default.
     */
    public void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = spf.edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, object.toString());
        }
        PreferenceDelegate.commit(editor);
    }

    /**
     * The default's runtime type chooses which getter runs, so callers must pass a default of the
     * type the key was stored with. For example, get(ctx, "n", 0) returns an Integer, while a null
     * default or an unsupported type returns null without reading. A key stored as another type
     * makes the SharedPreferences getter throw ClassCastException.
     */
    public Object get(Context context, String key, Object defaultObject) {
        if (defaultObject instanceof String) {
            return spf.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return spf.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return spf.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return spf.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return spf.getLong(key, (Long) defaultObject);
        } else {
            return null;
        }
    }

    public void remove(Context context, String key) {
        SharedPreferences.Editor editor = spf.edit();
        editor.remove(key);
        PreferenceDelegate.commit(editor);
    }

    public void clear(Context context) {
        SharedPreferences.Editor editor = spf.edit();
        editor.clear();
        PreferenceDelegate.commit(editor);
    }

    public boolean contains(Context context, String key) {
        return spf.contains(key);
    }

    public Map<String, ?> getAll(Context context) {
        return spf.getAll();
    }


    /**
     * 清除SP数据
     */
    public void clearData(String data) {
        // Uses the shared editor, unlike remove, which builds its own.
        editor.remove(data);
        editor.commit();
    }


    // ==========================================================================================

    /**
     * Long
     */
    public void setLongData(String str, long data) {
        editor.putLong(str, data);
        editor.commit();
    }

    public long getLongData(String str) {
        return spf.getLong(str, 0);
    }

    /**
     * String
     */
    public void setStringData(String name, String data) {
        // Null or empty data is skipped, leaving any earlier value under the key in place; for
        // example, setStringData("user_pic", "") keeps the old picture value.
        if (!TextUtils.isEmpty(data)) {
            editor.putString(name, data);
            editor.commit();
        }
    }

    /**
     * 设置固定string + 数据
     */
    public void setStringToPreference(String key, String string) {
        // Unlike setStringData, this writes even an empty string, and a null value makes
        // SharedPreferences remove the key.
        editor.putString(key, string);
        editor.commit();
    }

    public void setUserData(String key, String value) {
        editor.putString(key, value);
        editor.commit();

    }

    public String getStringData(String str) {
        // A missing key gives "", and the result is trimmed, so a stored "  " also reads as "".
        return spf.getString(str, "").trim();
    }

    /**
     * Int
     */
    public void setIntData(String str, int data) {
        editor.putInt(str, data);
        editor.commit();
    }

    public int getIntData(String str) {
        return spf.getInt(str, 0);
    }

    /**
     * Boolean
     */

    public void setBooleanData(String name, boolean data) {
        editor.putBoolean(name, data);
        editor.commit();
    }

    public boolean getBooleanData(String str) {
        return spf.getBoolean(str, false);
    }

    public boolean getBooleanData(String str, boolean isDefault) {
        return spf.getBoolean(str, isDefault);
    }

    // 默认false
    public boolean getBooleanDataFalse(String str) {
        return spf.getBoolean(str, false);
    }

    /**
     * 检索是否第一次进入
     */
    public boolean getFirstData(String str) {
        return spf.getBoolean(str, false);
    }

    /**
     * 存储用户信息
     */
    public void saveUserInfo(Map<String, Object> userinfo) {
        try {
            // Each value is cast to String. A missing key gives null and is skipped, so an older
            // stored value survives. A value of another type throws ClassCastException, which the
            // catch swallows after the earlier keys have already been committed.
            setStringData("user_id", (String) userinfo.get("user_id"));
            setStringData("user_name", (String) userinfo.get("user_name"));
            setStringData("user_pass", (String) userinfo.get("user_pass"));
            setStringData("user_sex", (String) userinfo.get("user_sex"));
            setStringData("user_phone", (String) userinfo.get("user_phone"));
            setStringData("real_name", (String) userinfo.get("real_name"));

            setStringData("user_pic", (String) userinfo.get("user_pic"));
            setStringData("clazz_id", (String) userinfo.get("clazz_id"));
            setStringData("clazz_name", (String) userinfo.get("clazz_name"));
            setStringData("school_name", (String) userinfo.get("school_name"));
            setStringData("tuiid", (String) userinfo.get("tuiid"));
            setStringData("school_id", (String) userinfo.get("school_id"));

            setStringData("overcount", (String) userinfo.get("overcount"));
            setStringData("exceedstu", (String) userinfo.get("exceedstu"));
            // Objects.toString accepts any type here and stores its text; it maps a missing value
            // to null, so setStringData skips it.
            setStringData("teacherinfo", Objects.toString(userinfo.get("teacherinfo"), null));

            // isFirst becomes true only when every cast above has succeeded.
            setBooleanData("isFirst", true);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearUserInfo() {
        // Each clearData call commits separately.
        clearData("user_id");
        clearData("user_name");
        clearData("user_pass");
        clearData("user_info");
        clearData("user_sex");
        clearData("user_pic");
        clearData("isFirst");
        clearData("user_phone");
        clearData("real_name");
        clearData("tuiid");
        clearData("clazz_id");
        clearData("clazz_name");
        clearData("school_name");
        clearData("school_id");
        clearData("teacherinfo");
        clearData("exceedstu");
        clearData("overcount");
    }

    public void setUserPhone(String phone) {
        editor.putString("user_phone", phone);
        editor.commit();
    }

    public String getUserPhone() {
        return spf.getString("user_phone", "").trim();
    }

    public String getUserId() {
        // Unlike getUserPhone, the id is returned without trimming.
        return spf.getString("user_id", "");
    }

    //getTuiId
    public String getTuiId() {
        return spf.getString("tuiid", "");
    }

    /********************** 自动登录 **************************/

    /**
     * set用户自动登录的本地存储
     */
    public void setUserAuto(boolean isAuto) {
        // Stored as int 1 or 0, which leaves -1 free for getUserAuto to report a key that was
        // never set.
        if (isAuto) {
            editor.putInt(AUTO_USER, 1);
        } else {
            editor.putInt(AUTO_USER, 0);
        }
        editor.commit();
    }
    /**
     * get用户自动登录的本地存储
     */
    public int getUserAuto() {
        // Returns -1 when the key is absent, and also when getInt throws, for example if the key
        // holds a value that is not an int.
        int result = -1;
        try {
            result = spf.getInt(AUTO_USER, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }



    /********************** Setting Params  **************************/
    // 是否第一次进入
    public static final String FIRST_RUNNING = "first";
    // cookie
    public static final String USER_COOKIE = "cookie";
    // version
    public static final String PARAMS_VERSION = "version";

    /********************** USER_RESULT  **************************/
    public static final String USER_ID = "user_id";
    public static final String USER_NAME = "user_name";
    public static final String USER_PASS = "user_pass";
    public static final String USER_INFO = "user_info";
    /**
     * Boolean key set to true by saveUserInfo and removed by clearUserInfo.
     */
    public static final String USER_IS_FIRST = "isFirst";
    public static final String USER_SEX = "user_sex";
    public static final String USER_PIC = "user_pic";
    public static final String USER_PHONE = "user_phone";
    public static final String REAL_NAME = "real_name";

    public static final String USER_SCHOOL_NAME = "school_name";
    public static final String USER_TUIID = "tuiid";
    public static final String USER_SCHOOL_ID = "school_id";
    public static final String USER_CLAZZ_ID = "clazz_id";
    public static final String USER_CLAZZ_NAME = "clazz_name";
    public static final String USER_TEACHER_INFO = "teacherinfo";
    /**
     * Neither saveUserInfo nor clearUserInfo touches this key or teacher_number.
     */
    public static final String USER_TEACHER_NAME = "teacher_name";
    public static final String USER_OVER_COUNT = "overcount";
    public static final String USER_EXCEED_STU = "exceedstu";
    // 用户教师信息 - 教师编号
    public static final String USER_TEACHER_NUMBER = "teacher_number";

    /**
     * 自动登录
     */
    public static final String AUTO_USER = "auto_login_flag";
    public static final String URSER_REMBER = "user_rember";
}
