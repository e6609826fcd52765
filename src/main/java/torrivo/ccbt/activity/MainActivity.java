/*
 * Login screen that posts the username and MD5-hashed password and, on success, opens
 * CourseWebActivity at a URL built from the returned cookie. It also saves the checkbox states,
 * plus the typed credentials when remember is ticked, in Preferences. Registration and password
 * reset share one dialog, and the `type` field records which one opened it so the dialog's OK
 * click goes to regist or reset_password_by_mobile. The send-code button starts a Timer countdown
 * whose state (timer, recLen, getCodeButton) is shared with setButtonable, which stops it and
 * restores the button. A successful registration fills the login fields, ticks remember and logs
 * in at once.
 */
package torrivo.ccbt.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import torrivo.ccbt.R;
import torrivo.ccbt.been.User;
import torrivo.ccbt.okhttp.utils.OkhttpRequestManager;
import torrivo.ccbt.okhttp.utils.ReqCallBack;
import torrivo.ccbt.preference.Preferences;
import torrivo.ccbt.utils.CipherUtils;
import torrivo.ccbt.utils.Constants;
import torrivo.ccbt.utils.DialogUtil;
import torrivo.ccbt.utils.GsonUtil;
import torrivo.ccbt.utils.JSONUtils;
import torrivo.ccbt.utils.LogUtils;

public class MainActivity extends Activity implements View.OnClickListener{

	private EditText etUsername;
	private EditText etPassword;
	private Button btLogin;
	private TextView tvForgetPassword;
	private TextView tvUserRegist;
	private CheckBox cb_rmber_password;
	private CheckBox cb_auto_login;
	private Dialog registDialog;
	private Dialog commDialog;
	Preferences instance;
	String url;
	/**
	 * 0 when the shared dialog was opened for registration, 1 for password reset; read in the
	 * bt_ok case to pick the request.
	 */
	int type=0;
	private CheckBox cbUseKnow;
	private LinearLayout llUseKnow;
	private TextView tvUseKnow;
	EditText reg_username;
	EditText et_password_2;
	EditText reg_password;
	Button bt_ok;
	EditText reg_code;
	private Button getCodeButton;
	/**
	 * Countdown length in seconds; recLen is reset to it whenever setButtonable stops the timer.
	 */
	private int time = 60;
	private Timer timer;
	/**
	 * Seconds left in the current countdown, decremented once per tick on the UI thread.
	 */
	private int recLen = time; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		etUsername = findViewById(R.id.et_username);
		etPassword = findViewById(R.id.et_password);
		btLogin = findViewById(R.id.bt_login);
		tvForgetPassword = findViewById(R.id.tv_forget_password);
		tvUserRegist = findViewById(R.id.tv_user_regist);
		cb_rmber_password = findViewById(R.id.cb_rmber_password);
		cb_auto_login = findViewById(R.id.cb_auto_login);
		instance = Preferences.getInstance(getApplicationContext());
		btLogin.setOnClickListener(this);
		tvForgetPassword.setOnClickListener(this);
		tvUserRegist.setOnClickListener(this);
		boolean auto = instance.getBooleanData("auto_login_flag");
		boolean rember = instance.getBooleanData("user_rember");
		cb_auto_login.setChecked(auto);
		cb_rmber_password.setChecked(rember);
		if (rember) {
			String username = instance.getStringData("user_name");
			String password = instance.getStringData("user_pass");
			etUsername.setText(username);
			etPassword.setText(password);
		}
		// Auto login reads back the fields filled just above, so it also needs the remember flag;
		// no progress dialog is created on this path.
		if (auto && rember) {
			String username = etUsername.getText().toString().trim();
			String password = etPassword.getText().toString().trim();
			Login(username, password);
		}
	}
	

	 /**
	 *
	 * @param content  content是格式化字符串发送验证码(%1$数字)<br>
	 *                 数字为了获取倒计时的数字,如发送验证码(%1$1)
	 */ 
	
	public void setTimer(Button button, final String content) {
		// Stops any countdown already running so two timers never decrement recLen together; on
		// the first call timer is null and this does nothing.
		setButtonable();
		getCodeButton = button;
		getCodeButton.setEnabled(false);
		timer = new Timer(); 
		// First tick after 10 ms, then every 1000 ms. With time = 60 the label shows 59, 58, … and
		// at 0 setButtonable resets recLen to 60 and re-enables the button. Each tick is posted to
		// the UI thread because TimerTask runs on the Timer's own thread.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						recLen --;
						// content must take one integer argument, which is the seconds remaining.
						getCodeButton.setText(String.format(content,recLen));
						if (recLen <= 0) {
							setButtonable();
						}
					}
				});
			}
		}, 10,1000);
		
	}

	public void setButtonable()
	{
			// Guarded on timer, so a call with no countdown running leaves the button alone;
			// getCodeButton is always set before a timer exists.
			if (timer!=null) {
				timer.cancel();
				timer.purge();
				timer = null;
				recLen = time;
				getCodeButton.setText("重新发送");
				getCodeButton.setEnabled(true);
				
			}
			
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.bt_login:
			String username = etUsername.getText().toString().trim();
			String password = etPassword.getText().toString().trim();
			// Kept in commDialog so that Login's onFinished can dismiss it.
			commDialog = DialogUtil.createCommonDialog(this);
			commDialog.show();
			Login(username, password);
			break;
		case R.id.tv_forget_password:
			type= 1;
			registDialog = DialogUtil.createRegistDialog(this, this);
			bt_ok = registDialog.findViewById(R.id.bt_ok);
			reg_username = registDialog.findViewById(R.id.et_username);
			reg_password = registDialog.findViewById(R.id.et_password);
			et_password_2 = registDialog.findViewById(R.id.et_password_2);
			reg_code = registDialog.findViewById(R.id.et_code);
			llUseKnow = registDialog.findViewById(R.id.ll_use_know);
			// The terms row is hidden in reset mode, which is why only registration checks
			// cbUseKnow.
			llUseKnow.setVisibility(View.GONE);
			reg_password.setHint("新密码");
			bt_ok.setOnClickListener(this);
			registDialog.show();
			break;
		case R.id.tv_user_regist:
			type = 0;
			registDialog = DialogUtil.createRegistDialog(this, this);
			bt_ok = registDialog.findViewById(R.id.bt_ok);
			reg_username = registDialog.findViewById(R.id.et_username);
			reg_password = registDialog.findViewById(R.id.et_password);
			et_password_2 = registDialog.findViewById(R.id.et_password_2);
			reg_code = registDialog.findViewById(R.id.et_code);
			llUseKnow = registDialog.findViewById(R.id.ll_use_know);
			cbUseKnow = registDialog.findViewById(R.id.cb_use_know);
			tvUseKnow = registDialog.findViewById(R.id.tv_use_know);
			tvUseKnow.getPaint().setFakeBoldText(true);
			// The terms label opens the web activity at a fixed location URL rather than a login
			// URL.
			tvUseKnow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MainActivity.this, CourseWebActivity.class);
					intent.putExtra(Constants.extra_course_url, Constants.location_url);
					startActivity(intent);
				}
			});
			bt_ok.setOnClickListener(this);
			registDialog.show();
			break;
			
		case R.id.bt_ok:
			String u = reg_username.getText().toString().trim();
			String p = reg_password.getText().toString().trim();
			String p2 = et_password_2.getText().toString().trim();
			String c = reg_code.getText().toString().trim();
			// An empty confirmation is not checked here, but because p is already non-empty, the
			// mismatch test below rejects it.
			if (TextUtils.isEmpty(u)||TextUtils.isEmpty(p)||TextUtils.isEmpty(c)){
				showToast("输入不正确请重新输入");
				return;
			}
			if (!p2.equals(p)) {
				showToast("两次密码不一致");
				return;
			}
			
			// cbUseKnow is looked up only in the registration branch, and type 0 is set only
			// there.
			if (type==0) {
				if (!cbUseKnow.isChecked()) {
					showToast("请勾选协议");
					return;
				}
				regist(u,p,c);
			}else {
				reset_password_by_mobile(u,p,c);
			}
			break;
			
		case R.id.bt_send_code:	
			// The phone number is taken from the username field. The countdown starts before the
			// request, and send_mobile_code stops it again if the server reports failure.
			reg_username = registDialog.findViewById(R.id.et_username);
			Button bt_send_code = registDialog.findViewById(R.id.bt_send_code);
			String phone = reg_username.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				showToast("手机号为空");
				return;
			}
			setTimer(bt_send_code,getString(R.string.register_code_timer));
			send_mobile_code(phone);
			break;
		default:
			break;
		}
	}
	
	private void Login(String username, String password) {
		
		String path = Constants.user_login;
		RequestParams params = new RequestParams(path);
		params.addParameter("u", username);
		// Sent as an MD5 hash; regist and reset_password_by_mobile hash the same way.
		params.addParameter("p", CipherUtils.md5(password));
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				showToast(ex.getMessage());
			}

			@Override
			public void onFinished() {
				// auto login and login after registration run without the progress dialog
				if (commDialog != null) {
					commDialog.dismiss();
				}
			}

			@Override
			public void onSuccess(String result) {
			     LogUtils.d("返回结果 = " + result);
			     // Response code 0 means success, 1 an unknown user, 2 a wrong password; any other
			     // code shows the raw response.
			     User user = GsonUtil.GsonToBean(result, User.class);
			     if (user.getCode() == 0) {
			      User.DataBean data = user.getData();
			      String cookie = data.getCookie();
			      // The cookie is appended after "key=", e.g. cookie abc gives webview_url +
			      // "key=abc".
			      url = Constants.webview_url + "key=" + cookie;
			      Intent intent = new Intent(MainActivity.this, CourseWebActivity.class);
			      intent.putExtra(Constants.extra_course_url, url);
			      startActivity(intent);
			      // Flags are saved only after a successful login, so the next onCreate restores
			      // the boxes as they were at that login. The stored values are the unhashed field
			      // texts, since onCreate puts them back into the fields and Login hashes them
			      // again.
			      instance.setBooleanData("auto_login_flag", cb_auto_login.isChecked());
			      instance.setBooleanData("user_rember", cb_rmber_password.isChecked());
			      if (cb_rmber_password.isChecked()) {
			       String username = etUsername.getText().toString().trim();
			       String password = etPassword.getText().toString().trim();
			       instance.setStringData("user_name", username);
			       instance.setStringData("user_pass", password);
			      }
			     } else if (user.getCode() == 2) {
			      showToast("密码错误");
			    } else if (user.getCode() == 1) {
                  showToast("用户不存在");
			    }else {
                  showToast(result);
			    }
			}
		});
	
	}
	
	private Toast mToast;
	private long mTime;

	/**
	 * Reuses one Toast so that a new message replaces the one on screen instead of queueing behind
	 * it.
	 */
	protected void showToast(String text) {
		if (mToast == null) {
			mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(text);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}
	
	
	private void regist(final String username,final String password,String code) {
		String path = Constants.user_register;
		HashMap<String ,String> map = new HashMap<>();
		map.put("u", username);
		map.put("p", CipherUtils.md5(password));
		map.put("c", code);
		map.put("t", "52535");
	    OkhttpRequestManager.getmInstance(this).postAsynHttp(path, map, new ReqCallBack<Object>() {
			
			@Override
			public void onReqSuccess(Object object) {
				// The response is treated as a JSON string. A missing "code" reads as "", which
				// counts as failure.
				String res = (String) object;
				String code = JSONUtils.getString(res, "code", "");
				LogUtils.d("json "+ res);
				String message = JSONUtils.getString(res, "message", "");
		    	if (code.equals("0")) {
		    		if (registDialog!=null&&registDialog.isShowing()) {
		    			registDialog.dismiss();
					}
		    		
					showToast("注册成功");
					// Filling the fields and ticking remember makes Login's success path store
					// these credentials, as it does after a manual login.
					etUsername.setText(username);
					etPassword.setText(password);
					cb_rmber_password.setChecked(true);
					Login(username, password);
		    	}else {
		    		showToast("注册失败"+message);
				}
				
			}
			
			@Override
			public void onReqFailed(String errorMsg) {
				showToast(errorMsg);
			}
		});
		
	}
	
	private void reset_password_by_mobile(String username,String password,String code) {
		String url = Constants.reset_password_by_mobile;
		HashMap<String,String>map = new HashMap<>();
		// Reset sends the phone number as "m" and uses PUT, unlike registration's "u" with POST.
		map.put("m", username);
		map.put("c", code);
		map.put("p", CipherUtils.md5(password));
		OkhttpRequestManager.getmInstance(this).putAsynHttp(url, map, new ReqCallBack<Object>() {

			@Override
			public void onReqFailed(String errorMsg) {
				showToast(errorMsg);
			}

			@Override
			public void onReqSuccess(Object object) {
				String res = (String) object;
				String code = JSONUtils.getString(res, "code", "");
				if (code.equals("0")) {
					showToast("设置成功");
					// The dialog is dismissed only on success, so the user can correct the input
					// after a failure.
					if (registDialog!=null) {
						registDialog.dismiss();
					}
					
				}else {
					showToast("设置失败");
				}
			}
		});
	}
	private void send_mobile_code(final String phone) {

		String path = Constants.send_mobile_code;
		HashMap<String,String>map = new HashMap<>();
		map.put("m", phone);
		OkhttpRequestManager.getmInstance(this).postAsynHttp(path, map, new ReqCallBack<Object>() {		
			@Override
			public void onReqSuccess(Object object) {
				String res = (String) object;
				String code = JSONUtils.getString(res, "code", "");
				LogUtils.d("json "+ res);
				String message = JSONUtils.getString(res, "message", "");
		    	// On a server-reported failure setButtonable stops the countdown so the code can
		    	// be requested again at once; on a transport failure the countdown keeps running.
		    	if (code.equals("0")) {
					showToast("发送成功,请等待短信");
				}else {
					setButtonable();
					showToast("发送失败"+message);
				}
		    	
			}

			@Override
			public void onReqFailed(String errorMsg) {
				showToast(errorMsg);
			}
		});
	}
}
