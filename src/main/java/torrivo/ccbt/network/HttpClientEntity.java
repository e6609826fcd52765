/*
 * Sends HTTP requests through one static AsyncHttpClient and, for post and put, turns the JSON
 * reply into HttpResultHandler callbacks. Every request method first hands its params and the
 * shared client to AsyncHttpClientHeader, then issues the call. get, postJson and postBase pass
 * the caller's handler straight to the client, while post and put wrap it in an anonymous handler.
 * That wrapper reads code, msg and result from the body and compares code with Constants.status to
 * pick success or failure. On a transport failure it calls onFail to show a toast.
 */
package torrivo.ccbt.network;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

import torrivo.ccbt.utils.Constants;
import torrivo.ccbt.utils.JSONUtils;
import torrivo.ccbt.utils.LogUtils;
import torrivo.ccbt.utils.Utils;

public class HttpClientEntity {

    /**
     * Every request method and every caller of getClient share this one client, so whatever
     * AsyncHttpClientHeader.setHeader does to it carries into all later requests.
     */
    public static AsyncHttpClient client = new AsyncHttpClient();

    public static AsyncHttpClient getClient() {
        return client;
    }

    /**
     * Adds the common params and headers, then issues a GET. The caller's handler receives the
     * library callbacks directly, so its onResult methods are not called on this path.
     */
    public static void get(Context context, String url, RequestParams params, final HttpResultHandler responseHandler) {
        AsyncHttpClientHeader.setRequestParams(context, params);
        AsyncHttpClientHeader.setHeader(context, client);
        client.get(url, params, responseHandler);
    }

    public static void postJson(final Context context, String url, String json, final HttpResultHandler responseHandler) {
        // Stays null when json is null or cannot be encoded, and the post is still sent with that
        // null entity.
        StringEntity stringEntity = null;
        AsyncHttpClientHeader.setHeader(context, client);
        if (json != null) {
            try {
                stringEntity = new StringEntity(json);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        client.post(context, url, stringEntity, "application/json", responseHandler);
    }

    public static void postBase(final Context context, String url, RequestParams params, final HttpResultHandler responseHandler) {
        AsyncHttpClientHeader.setRequestParams(context, params);
        AsyncHttpClientHeader.setHeader(context, client);
        // BASE only feeds the debug log; the request itself sends params as the form body.
        String BASE = url + "?" + params.toString();
        LogUtils.d("HttpCientEntity", "postBase url=" + BASE);
        client.post(context, url, params, responseHandler);
    }


    public static void post(final Context context, final String url, RequestParams params, final HttpResultHandler responseHandler) {
        AsyncHttpClientHeader.setRequestParams(context, params);
        AsyncHttpClientHeader.setHeader(context, client);
        if (params == null)
            params = new RequestParams();
        // Runs the params step again because a RequestParams created just above did not exist yet
        // at the first setRequestParams call.
        setRequestParams(context, params);
        final String BASE = url + "?" + params.toString();
        LogUtils.d("HttpCientEntity  post url=" + BASE);
        // Wraps the caller's handler so the JSON envelope is decoded here. responseHandler may be
        // null, and each callback checks it before use.
        client.post(context, url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                if (responseHandler != null) {
                    if (bytes != null) {
                        String json = Utils.getJson(bytes);
                        // Missing fields fall back to code -1 and an empty msg and result. For
                        // example, a body with no code field yields -1 and goes to onResultFail
                        // unless Constants.status is -1.
                        int status = JSONUtils.getInt(json, "code", -1);
                        String msg = JSONUtils.getString(json , "msg" , "");
                        String result = JSONUtils.getString(json , "result" , "");
                        if (status == Constants.status) {
                            // onSuccess gets the whole body and onResultSuccess gets only the
                            // result field as a string, called in that order.
                            responseHandler.onSuccess(status, headers, json);
                            responseHandler.onResultSuccess(headers, result , msg, status);
                        } else {
                            if (responseHandler != null) {
                                // The full body is passed rather than msg, so the caller can read
                                // any field of it.
                                responseHandler.onResultFail(json, status);
                            } else {
                                responseHandler.onResultFail(json, status);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                String msg;
                // With a body, the toast text comes from its msg field; without one, the
                // throwable's message is used.
                if (bytes != null) {
                    String json = Utils.getJson(bytes);
                    msg = JSONUtils.getString(json, "msg", "");
                    if (responseHandler != null) {
                        responseHandler.onFailure(i, headers, json, throwable);
                    }
                    onFail(context, i, msg);
                } else {
                    // Appending "" turns a null message into the text "null", so onFail still gets
                    // a non-empty msg and shows a toast; for example, code 0 then gives the code-0
                    // toast.
                    msg = throwable.getMessage() + "";
                    if (responseHandler != null) {
                        responseHandler.onFailure(i, headers, (String) null, throwable);
                    }
                    onFail(context, i, msg);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (responseHandler != null) {
                    responseHandler.onFinish();
                }
            }
        });
    }

    /**
     * Same flow as post but sent as PUT, and a successful reply also logs the URL together with
     * the body.
     */
    public static void put(final Context context, final String url, RequestParams params, final HttpResultHandler responseHandler) {
        AsyncHttpClientHeader.setRequestParams(context, params);
        AsyncHttpClientHeader.setHeader(context, client);
        if (params == null)
            params = new RequestParams();
        setRequestParams(context, params);
        final String BASE = url + "?" + params.toString();
        LogUtils.d("HttpCientEntity  post url=" + BASE);
        client.put(context, url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                if (responseHandler != null) {
                    if (bytes != null) {
                        String json = Utils.getJson(bytes);
                        int status = JSONUtils.getInt(json, "code", -1);
                        String msg = JSONUtils.getString(json , "msg" , "");
                        String result = JSONUtils.getString(json , "result" , "");
                        if (status == Constants.status) {
                            responseHandler.onSuccess(status, headers, json);
                            responseHandler.onResultSuccess(headers, result, msg, status);
                        } else {
                            if (null != responseHandler) {
                                responseHandler.onResultFail(json, status);
                            }
                        }
                        LogUtils.d("post url=" + BASE + "    json =  " + json);
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                String msg;
                if (bytes != null) {
                    String json = Utils.getJson(bytes);
                    msg = JSONUtils.getString(json, "msg", "");
                    if (responseHandler != null) {
                        responseHandler.onFailure(i, headers, json, throwable);
                    }
                    onFail(context, i, msg);
                } else {
                    msg = throwable.getMessage() + "";
                    if (responseHandler != null) {
                        responseHandler.onFailure(i, headers, (String) null, throwable);
                    }
                    onFail(context, i, msg);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (responseHandler != null) {
                    responseHandler.onFinish();
                }
            }
        });
    }

    /**
     * Picks a toast from msg and the HTTP code, and shows nothing when msg is null or empty. The
     * checks run in this order: msg containing "timed out" (whatever the code), then code 500 or
     * 502, then msg containing "refused", then code 0, then 404, and otherwise msg itself is
     * shown. For example, code 500 with msg "Read timed out" gives the timeout toast, while code
     * 404 with msg "Not Found" gives the 404 toast.
     */
    public static void onFail(Context context, int code, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            if (msg.contains("timed out")) {
                Utils.showToastShort(context, "请求超时，请检查网络后重试");
            } else if (code == 500 || code == 502) {
                Utils.showToastShort(context, "服务异常,请稍后重试");
            } else {
                if (msg.contains("refused")) {
                    Utils.showToastShort(context, "服务请求超时，请联网后重试");
                } else if (code == 0) {
                    Utils.showToastShort(context, "数据异常,请稍后重试");
                } else if (code == 404) {
                    Utils.showToastShort(context, "请求失败,请稍后重试");
                } else if (TextUtils.isEmpty(msg)) {
                    Utils.showToastShort(context, "请求结果数据为空");
                } else {
                    Utils.showToastShort(context, msg);
                }
            }
        }
    }

    /**
     * Delegates to AsyncHttpClientHeader.setRequestParams, the same step every request method runs
     * first.
     */
    public static void setRequestParams(Context context, RequestParams params) {
        AsyncHttpClientHeader.setRequestParams(context, params);
    }
}
