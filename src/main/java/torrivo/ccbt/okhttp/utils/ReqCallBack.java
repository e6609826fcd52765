/*
 * Generic callback receiving either a typed result or an error message.
 */
package torrivo.ccbt.okhttp.utils;

/**
 * 请求回调接口
 */
public interface ReqCallBack<T> {
    void onReqSuccess(T result);

    void onReqFailed(String errorMsg);
}
