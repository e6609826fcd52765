/*
 * Robolectric tests that drive the app's launcher activity against the local course API server set
 * up by AppTest. They cover the login screen, the register and reset-password dialog, the SMS-code
 * countdown and the course web page. Each test clicks views and types into fields, then uses await
 * to idle the main looper until a started intent, toast, dialog state or server record appears,
 * because replies come back from network threads. The server's users, cookies and lastCode both
 * seed accounts and check results. Tests that log in or register use distinct phone numbers, so
 * records left on the shared static server by one test do not affect another.
 */
package torrivo.ccbt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

import torrivo.ccbt.AppTest;
import torrivo.ccbt.CcbtApplication;
import torrivo.ccbt.R;
import torrivo.ccbt.preference.Preferences;
import torrivo.ccbt.utils.CipherUtils;
import torrivo.ccbt.utils.Constants;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    /**
     * Resolves the launcher activity from the manifest instead of naming MainActivity, so the cast
     * also proves MainActivity is the LAUNCHER entry. setup() drives it through create, start,
     * resume and visible.
     */
    private MainActivity launch() throws ClassNotFoundException {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        launcher.setClassName(app, info.activityInfo.name);
        Class<? extends Activity> launched = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        return (MainActivity) Robolectric.buildActivity(launched, launcher).setup().get();
    }

    /**
     * Works on both an activity and a dialog; the view must be an EditText, or the assignment
     * throws ClassCastException.
     */
    private static void type(Object screen, int id, String text) {
        EditText field = screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((Activity) screen).findViewById(id);
        field.setText(text);
    }

    /**
     * getNextStartedActivity gives null until startActivity is called, so await retries; each call
     * also consumes the intent it returns.
     */
    private Intent awaitStarted(MainActivity activity) throws InterruptedException {
        Intent started = await(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(CourseWebActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    /** Waits for the course page to open and checks it carries the cookie that the stand-in issued to phone. */
    private void awaitCoursePage(MainActivity activity, String phone) throws InterruptedException {
        String url = awaitStarted(activity).getStringExtra(Constants.extra_course_url);
        // The expected URL is webview_url + "key=" + the UUID cookie the server generated at that
        // phone's latest login, so a stale or missing cookie fails here.
        assertEquals(Constants.webview_url + "key=" + server.cookies.get(phone), url);
    }

    private static String awaitToast(String text) throws InterruptedException {
        // Waits for the latest toast to equal text exactly; an older or different toast keeps
        // waiting until the 15-second timeout.
        return await(() -> text.equals(ShadowToast.getTextOfLatestToast()) ? text : null);
    }

    /**
     * Clicks the register or forget-password link, fills the phone field of the dialog it opens
     * and requests a code, then returns once the server holds a code for that phone.
     */
    private Dialog openDialog(MainActivity activity, int id, String phone) throws InterruptedException {
        activity.findViewById(id).performClick();
        // Only the latest dialog is inspected, so the click must show the dialog synchronously.
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, R.id.et_username, phone);
        dialog.findViewById(R.id.bt_send_code).performClick();
        await(() -> server.lastCode(phone));
        return dialog;
    }

    @Test
    public void startInitsXUtilsAndShowsLoginScreen() throws Exception {
        MainActivity activity = launch();
        assertTrue(app instanceof CcbtApplication);
        // x.app() returns the context given to x.Ext.init, so this proves CcbtApplication.onCreate
        // ran at launch.
        assertTrue(x.app() instanceof CcbtApplication);
        for (int id : new int[] {R.id.et_username, R.id.et_password, R.id.bt_login, R.id.tv_forget_password,
                R.id.tv_user_regist, R.id.cb_rmber_password, R.id.cb_auto_login}) {
            assertNotNull(activity.findViewById(id));
        }
    }

    @Test
    public void loginOpensCourseSiteAndSavesChoices() throws Exception {
        // The server stores MD5 hashes, so login succeeds only if the app hashes the typed
        // password before sending it.
        server.users.put("13800000001", CipherUtils.md5("secret"));
        MainActivity activity = launch();
        type(activity, R.id.et_username, "13800000001");
        type(activity, R.id.et_password, "secret");
        ((CheckBox) activity.findViewById(R.id.cb_rmber_password)).setChecked(true);
        activity.findViewById(R.id.bt_login).performClick();
        // The progress dialog must be showing straight after the click, before any reply.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        awaitCoursePage(activity, "13800000001");
        // Dismissal is awaited separately because it may happen after the course page is started.
        await(() -> !progress.isShowing());
        Preferences preferences = Preferences.getInstance(app);
        assertTrue(preferences.getBooleanData("user_rember"));
        // Only remember-password was ticked, so auto-login stays false while the name and the
        // typed password are saved.
        assertFalse(preferences.getBooleanData("auto_login_flag"));
        assertEquals("13800000001", preferences.getStringData("user_name"));
        assertEquals("secret", preferences.getStringData("user_pass"));
    }

    @Test
    public void loginRefusalsToastTheReason() throws Exception {
        server.users.put("13800000002", CipherUtils.md5("secret"));
        MainActivity activity = launch();
        type(activity, R.id.et_username, "13800000002");
        type(activity, R.id.et_password, "wrong");
        activity.findViewById(R.id.bt_login).performClick();
        // The known user with the wrong password is refused first; then an unknown number is tried
        // with the same password.
        awaitToast("密码错误");
        type(activity, R.id.et_username, "13800000099");
        activity.findViewById(R.id.bt_login).performClick();
        awaitToast("用户不存在");
        // Neither refusal may open the course page.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // While every request fails with 503, the test waits for any toast at all, not a
        // particular text.
        server.failWith = 503;
        ShadowToast.reset();
        try {
            activity.findViewById(R.id.bt_login).performClick();
            // ShadowToast.reset left no latest toast, so a non-null text must come from this
            // click.
            await(() -> ShadowToast.getTextOfLatestToast());
        } finally {
            // Reset in finally, because the server is shared and a leftover failure code would
            // break every later test.
            server.failWith = 0;
        }
    }

    @Test
    public void rememberedUserIsFilledAndLoggedInOnEveryStart() throws Exception {
        server.users.put("13800000003", CipherUtils.md5("secret"));
        Preferences preferences = Preferences.getInstance(app);
        preferences.setBooleanData("user_rember", true);
        preferences.setBooleanData("auto_login_flag", true);
        preferences.setStringData("user_name", "13800000003");
        preferences.setStringData("user_pass", "secret");
        // Two launches show that the saved flags survive the first automatic login: each start
        // must prefill both fields and open the course page without a click.
        for (int start = 0; start < 2; start++) {
            MainActivity activity = launch();
            assertEquals("13800000003", ((EditText) activity.findViewById(R.id.et_username)).getText().toString());
            assertEquals("secret", ((EditText) activity.findViewById(R.id.et_password)).getText().toString());
            awaitCoursePage(activity, "13800000003");
        }
    }

    @Test
    public void sendCodeCountsDownAndIsRefusedWithoutPhone() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.tv_user_regist).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button send = dialog.findViewById(R.id.bt_send_code);
        // An empty phone is refused locally: the toast appears at once and the button stays
        // enabled.
        send.performClick();
        assertEquals("手机号为空", ShadowToast.getTextOfLatestToast());
        assertTrue(send.isEnabled());

        type(dialog, R.id.et_username, "13800000004");
        send.performClick();
        // A valid phone disables the button immediately, before the server replies.
        assertFalse(send.isEnabled());
        // The first tick shows 59 formatted into register_code_timer.
        String countdown = activity.getString(R.string.register_code_timer, 59);
        await(() -> countdown.equals(send.getText().toString()));
        awaitToast("发送成功,请等待短信");
        assertNotNull(server.lastCode("13800000004"));

        dialog.dismiss();
        // A dialog opened again during the countdown must still show the running timer rather than
        // the send_code label.
        Dialog again = openDialog(activity, R.id.tv_user_regist, "13800000004");
        Button resend = again.findViewById(R.id.bt_send_code);
        CharSequence label = activity.getString(R.string.send_code);
        await(() -> !label.equals(resend.getText().toString()));
        assertEquals(countdown, resend.getText().toString());
        activity.setButtonable();
    }

    @Test
    public void registerWithSmsCodeLogsIn() throws Exception {
        MainActivity activity = launch();
        Dialog dialog = openDialog(activity, R.id.tv_user_regist, "13800000005");
        // The code the server generated for this phone is typed in, as its owner would read it
        // from the SMS.
        type(dialog, R.id.et_code, server.lastCode("13800000005"));
        type(dialog, R.id.et_password, "secret");
        type(dialog, R.id.et_password_2, "secret");
        ((CheckBox) dialog.findViewById(R.id.cb_use_know)).setChecked(true);
        dialog.findViewById(R.id.bt_ok).performClick();

        awaitToast("注册成功");
        // Success closes the dialog, ticks remember-password on the login screen and logs in with
        // the new account.
        assertFalse(dialog.isShowing());
        assertTrue(((CheckBox) activity.findViewById(R.id.cb_rmber_password)).isChecked());
        awaitCoursePage(activity, "13800000005");
        assertEquals("13800000005", Preferences.getInstance(app).getStringData("user_name"));
        activity.setButtonable();
    }

    @Test
    public void registerRefusesBadInput() throws Exception {
        MainActivity activity = launch();
        Dialog dialog = openDialog(activity, R.id.tv_user_regist, "13800000006");
        View ok = dialog.findViewById(R.id.bt_ok);
        // Checks run in order: empty fields, then mismatched passwords, then the unticked
        // agreement box, each answered locally; only the final click reaches the server, which
        // refuses the wrong code.
        ok.performClick();
        assertEquals("输入不正确请重新输入", ShadowToast.getTextOfLatestToast());
        type(dialog, R.id.et_code, "wrong");
        type(dialog, R.id.et_password, "secret");
        type(dialog, R.id.et_password_2, "other");
        ok.performClick();
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        type(dialog, R.id.et_password_2, "secret");
        ok.performClick();
        assertEquals("请勾选协议", ShadowToast.getTextOfLatestToast());
        ((CheckBox) dialog.findViewById(R.id.cb_use_know)).setChecked(true);
        ok.performClick();
        // The refusal toast only has to start with the failure prefix, so extra detail after it is
        // allowed.
        await(() -> ShadowToast.getTextOfLatestToast().startsWith("注册失败"));
        // A refused registration must not create the account.
        assertFalse(server.users.containsKey("13800000006"));
        activity.setButtonable();
    }

    @Test
    public void resetPasswordWithSmsCode() throws Exception {
        server.users.put("13800000007", CipherUtils.md5("old"));
        MainActivity activity = launch();
        Dialog dialog = openDialog(activity, R.id.tv_forget_password, "13800000007");
        // The same dialog layout serves the password reset: the agreement row is hidden and the
        // password hint changes.
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_use_know).getVisibility());
        assertEquals("新密码", ((EditText) dialog.findViewById(R.id.et_password)).getHint().toString());
        type(dialog, R.id.et_code, "wrong");
        type(dialog, R.id.et_password, "new");
        type(dialog, R.id.et_password_2, "new");
        dialog.findViewById(R.id.bt_ok).performClick();
        // A wrong code is refused before the right one is tried in the same dialog.
        awaitToast("设置失败");
        type(dialog, R.id.et_code, server.lastCode("13800000007"));
        dialog.findViewById(R.id.bt_ok).performClick();
        awaitToast("设置成功");
        assertFalse(dialog.isShowing());

        // Logging in with the new password proves the server stored the new hash.
        type(activity, R.id.et_username, "13800000007");
        type(activity, R.id.et_password, "new");
        activity.findViewById(R.id.bt_login).performClick();
        awaitCoursePage(activity, "13800000007");
        activity.setButtonable();
    }

    @Test
    public void agreementOpensBundledPage() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.tv_user_regist).performClick();
        // Tapping the agreement text opens the bundled asset page in CourseWebActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_use_know).performClick();
        Intent started = awaitStarted(activity);
        assertEquals("file:///android_asset/use_know.html", started.getStringExtra(Constants.extra_course_url));
        // read() gives -1 on an empty stream, so a value above zero shows the asset exists and is
        // not empty.
        assertTrue(app.getAssets().open("use_know.html").read() > 0);
    }

    @Test
    public void courseWebPageLoadsGivenUrl() {
        Intent intent = new Intent(app, CourseWebActivity.class).putExtra(Constants.extra_course_url, Constants.webview_url + "key=k");
        CourseWebActivity activity = Robolectric.buildActivity(CourseWebActivity.class, intent).setup().get();
        // The activity's only view is the WebView passed to setContentView, so it is the first
        // child of android.R.id.content.
        WebView web = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The shadow records the last URL given to loadUrl, so this checks the extra was passed
        // through unchanged.
        assertEquals(Constants.webview_url + "key=k", shadowOf(web).getLastLoadedUrl());
    }
}
