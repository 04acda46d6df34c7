/*
 * Shows the web page named by the intent extras "title" and "path" in a WebView, with a back
 * button that closes the screen. The page loads only when both extras are present.
 * LoadingWebViewClient shows the progress bar when a page starts and hides it when the page
 * finishes.
 */
package dorbetro.qngoo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import dorbetro.qngoo.R;

public class WebViewAct extends Activity implements View.OnClickListener {

	String url, title;
	TextView titleTv;
	WebView wv;
	Button returnBtn;
	ProgressBar loadingPgb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_layout);
		titleTv = (TextView) findViewById(R.id.tv_web_layout_title);
		wv = (WebView) findViewById(R.id.wv_web_layout_wv);
		returnBtn = (Button) findViewById(R.id.btn_web_layout_return);
		loadingPgb = (ProgressBar) findViewById(R.id.pgb_web_loading);
		returnBtn.setOnClickListener(this);
		Intent it = getIntent();
		if (it != null) {
			title = it.getExtras().getString("title");
			url = it.getExtras().getString("path");
		}
		if (title != null && url != null) {
			titleTv.setText(title);
			wv.loadUrl(url);
			// With a WebViewClient set, links open inside this WebView, and each page start and
			// finish toggles the progress bar.
			wv.setWebViewClient(new LoadingWebViewClient());
		}
	}
	
	private void showLoadingPgb() {
		loadingPgb.setVisibility(View.VISIBLE);
	}
	
	private void hideLoadingPgb() {
		if(loadingPgb.getVisibility() == View.VISIBLE) {
			// INVISIBLE keeps the bar's layout space, so the page does not shift when loading
			// ends.
			loadingPgb.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_web_layout_return:
			finish();
			break;

		default:
			break;
		}
	}
	
	class LoadingWebViewClient extends WebViewClient{

		@Override
		public void onPageFinished(WebView view, String url) {
			hideLoadingPgb();
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			showLoadingPgb();
			super.onPageStarted(view, url, favicon);
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
