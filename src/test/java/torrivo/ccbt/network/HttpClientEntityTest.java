/*
 * Robolectric tests of HttpClientEntity's post, put and onFail against the local server. A handler
 * records each callback as a short string in results, and next waits on the main looper before
 * removing the oldest entry. The tests check that reply code 0 reaches onResultSuccess and other
 * codes reach onResultFail. They also check that transport failures reach onFailure and show a
 * toast chosen by onFail from the status and error text.
 */
package torrivo.ccbt.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.loopj.android.http.RequestParams;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import torrivo.ccbt.AppTest;
import torrivo.ccbt.utils.CipherUtils;
import torrivo.ccbt.utils.Constants;

@RunWith(RobolectricTestRunner.class)
public class HttpClientEntityTest extends AppTest {
    /**
     * Callback records in arrival order; next removes from the front, so each assertion matches
     * one request.
     */
    private final List<String> results = new ArrayList<>();
    private final HttpResultHandler handler = new HttpResultHandler() {
        @Override
        public void onResultSuccess(Header[] headers, String response, String msg, int code) {
            results.add("success " + code);
        }

        @Override
        public void onResultFail(String response, int code) {
            results.add("fail " + code);
        }

        @Override
        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
            results.add("failure " + throwable.getMessage());
        }
    };

    private String next() throws InterruptedException {
        await(() -> !results.isEmpty());
        return results.remove(0);
    }

    @Test
    public void postAndPutReachResultCallbacksByReplyCode() throws Exception {
        HttpClientEntity.post(app, Constants.send_mobile_code, new RequestParams("m", "13900000001"), handler);
        assertEquals("success 0", next());
        // A login without params carries no user, so the server replies code 1 and onResultFail
        // gets 1.
        HttpClientEntity.post(app, Constants.user_login, null, handler);
        assertEquals("fail 1", next());

        server.users.put("13900000001", CipherUtils.md5("old"));
        RequestParams reset = new RequestParams("m", "13900000001", "c", "wrong", "p", CipherUtils.md5("new"));
        // The reset goes out first with a wrong code and is refused, then with the real code,
        // after which the stored hash must be the new one.
        HttpClientEntity.put(app, Constants.reset_password_by_mobile, reset, handler);
        assertEquals("fail 1", next());
        reset.put("c", server.lastCode("13900000001"));
        HttpClientEntity.put(app, Constants.reset_password_by_mobile, reset, handler);
        assertEquals("success 0", next());
        assertEquals(CipherUtils.md5("new"), server.users.get("13900000001"));
    }

    @Test
    public void failuresToastByTheirKind() throws Exception {
        int closed;
        // Binding port 0 and closing the socket leaves a free port with nothing listening, so
        // requests to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        HttpClientEntity.post(app, "http://127.0.0.1:" + closed + "/ccbt/login", null, handler);
        // onFailure records the exception message, which for a closed port ends with "refused".
        assertTrue(next().endsWith("refused"));
        assertEquals("服务请求超时，请联网后重试", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        HttpClientEntity.put(app, "http://127.0.0.1:" + closed + "/ccbt/password", null, handler);
        assertTrue(next().endsWith("refused"));
        assertEquals("服务请求超时，请联网后重试", ShadowToast.getTextOfLatestToast());

        // Each row gives a status, a failure text and the expected toast. A read timeout under
        // 200, a 502, a refused connection under 404, another 404 and a 400 each pick a different
        // toast, and the 400 case shows its own text.
        String[][] cases = {{"200", "Read timed out", "请求超时，请检查网络后重试"}, {"502", "bad gateway", "服务异常,请稍后重试"},
                {"404", "Connection refused", "服务请求超时，请联网后重试"}, {"404", "gone", "请求失败,请稍后重试"}, {"400", "bad", "bad"}};
        for (String[] c : cases) {
            HttpClientEntity.onFail(app, Integer.parseInt(c[0]), c[1]);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // With status 500 and empty text no toast is shown; the count is compared because the
        // latest text would look the same either way.
        int shown = ShadowToast.shownToastCount();
        HttpClientEntity.onFail(app, 500, "");
        assertEquals(shown, ShadowToast.shownToastCount());
    }
}
