/*
 * Holds shared endpoint addresses and settings as statics; each endpoint is HOST plus a path,
 * fixed once at class load from the "ccbt.host" system property or its default base URL.
 */
package torrivo.ccbt.utils;

/**
 * --接口地址
 */
public class Constants {
    /**
     * --基本数据 HOST:服务器地址  SharedName:shared_prefs 存储文件名称
     */
    public static final  String HOST = System.getProperty("ccbt.host", "https://api.vendor.example/ccbt");
    public static final String SharedName = "ccbt";

    /**
     * ---手机登陆
     */
    public static final String user_login=HOST+"/login";
    /**
     * Unlike the addresses, status is mutable and starts at 0.
     */
    public static int status=0;
    //webview
    public static final String webview_url = "https://www.vendor.example/therapy/usertransfer.ashx?";

    /**
     * location webview
     */
    public static String extra_course_url = "url";
    public static String location_url = "file:///android_asset/use_know.html";

    /**
     * ---注册   reset_password_by_mobile ：重置密码
     */
    public static final  String user_register=HOST+"/regist";
    public static final String reset_password_by_mobile = HOST+"/password";
    public static final String send_mobile_code = HOST+"/mobilecode";
}
