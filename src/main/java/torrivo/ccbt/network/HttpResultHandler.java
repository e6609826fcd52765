/*
 * Gives every callback of TextHttpResponseHandler and HttpResultInterface an empty body, so
 * callers override only what they need. HttpClientEntity's post and put wrappers call onSuccess,
 * onResultSuccess, onResultFail, onFailure and onFinish; get, postJson and postBase hand it to the
 * library directly.
 */
package torrivo.ccbt.network;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class HttpResultHandler extends TextHttpResponseHandler implements HttpResultInterface {

    public HttpResultHandler() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

    }

    @Override
    public void onSuccess(int i, Header[] headers, String s) {

    }

    @Override
    public void onResultJson(String json) {

    }

    @Override
    public void onResultSuccess(Header[] headers, String response, String msg, int code) {

    }

    @Override
    public void onResultFail(String response, int code) {

    }
}
