/*
 * Lazily created singleton that sends form-encoded POST and PUT requests through one shared
 * OkHttpClient and reports each outcome on the Android main thread. postAsynHttp and putAsynHttp
 * build a FormBody from the map and hand the request to request, which enqueues it on OkHttp's
 * background dispatcher. That background callback reads the body, then posts either onReqSuccess
 * with the body text or onReqFailed with a message to a Handler bound to the main looper. As a
 * result, callbacks may touch views.
 */
package torrivo.ccbt.okhttp.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttp 异步请求, 回调在主线程
 */
public class OkhttpRequestManager {
    private static OkhttpRequestManager mInstance;
    private final OkHttpClient mOkHttpClient = new OkHttpClient();
    private final Handler okHttpHandler = new Handler(Looper.getMainLooper());

    /**
     * Synchronized, so threads racing on the first call all get the same instance.
     */
    public static synchronized OkhttpRequestManager getmInstance(Context context) {
        if (mInstance == null) mInstance = new OkhttpRequestManager();
        return mInstance;
    }

    public <T> void postAsynHttp(String url, HashMap<String, String> params, ReqCallBack<T> callBack) {
        request(new Request.Builder().url(url).post(formBody(params)).build(), callBack);
    }

    public <T> void putAsynHttp(String url, HashMap<String, String> params, ReqCallBack<T> callBack) {
        request(new Request.Builder().url(url).put(formBody(params)).build(), callBack);
    }

    private FormBody formBody(HashMap<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder();
        // params must not be null; an empty map gives an empty form body.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        return builder.build();
    }

    private <T> void request(Request request, final ReqCallBack<T> callBack) {
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection refusals, timeouts and similar I/O errors arrive here on OkHttp's
                // thread, and the exception's text becomes the failure message.
                failedCallBack(e.toString(), callBack);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check, so it is consumed and closed on both
                // paths; for a failing status it is read and then dropped.
                String string = response.body().string();
                if (response.isSuccessful()) {
                    successCallBack(string, callBack);
                } else {
                    // Any non-2xx status counts as failure; for example, a 503 reply yields the
                    // error text with 503 appended.
                    failedCallBack("服务器错误 " + response.code(), callBack);
                }
            }
        });
    }

    /**
     * The cast is unchecked because T is erased, so the callback receives the raw body String
     * whatever T it declared.
     */
    @SuppressWarnings("unchecked")
    private <T> void successCallBack(final String result, final ReqCallBack<T> callBack) {
        okHttpHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onReqSuccess((T) result);
            }
        });
    }

    private <T> void failedCallBack(final String errorMsg, final ReqCallBack<T> callBack) {
        okHttpHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onReqFailed(errorMsg);
            }
        });
    }
}
