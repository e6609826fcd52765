/*
 * Shows a full-screen WebView with JavaScript enabled and loads the URL passed in the
 * Constants.extra_course_url intent extra.
 */
package torrivo.ccbt.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import torrivo.ccbt.utils.Constants;

public class CourseWebActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView rather than handing it
		// to a browser app.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra(Constants.extra_course_url));
	}
}
