/*
 * Adds shared values read from Preferences to AsyncHttpClient requests: the stored version string
 * goes in as a "version" form parameter, and the stored login cookie goes in as a Cookie header.
 */
package torrivo.ccbt.network;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import torrivo.ccbt.preference.Preferences;

/**
 * 公共请求参数和请求头
 */
public class AsyncHttpClientHeader {

    public static void setRequestParams(Context context, RequestParams params) {
        String version = Preferences.getInstance(context).getStringData(Preferences.PARAMS_VERSION);
        // Nothing is added when params is null or no version has been stored, so such requests go
        // out unchanged.
        if (params != null && !TextUtils.isEmpty(version)) {
            params.put("version", version);
        }
    }

    public static void setHeader(Context context, AsyncHttpClient client) {
        String cookie = Preferences.getInstance(context).getStringData(Preferences.USER_COOKIE);
        // Before any cookie has been saved, such as ahead of the first login, no Cookie header is
        // sent.
        if (!TextUtils.isEmpty(cookie)) {
            client.addHeader("Cookie", cookie);
        }
    }
}
