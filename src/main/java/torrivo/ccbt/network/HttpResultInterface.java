/*
 * Callbacks for a decoded response: the raw JSON, a success with its fields, or a failure with its
 * code.
 */
package torrivo.ccbt.network;

import org.apache.http.Header;

public interface HttpResultInterface {
    void onResultJson(String response);

    void onResultSuccess(Header[] headers, String response, String msg, int code);

    void onResultFail(String response, int code);
}
