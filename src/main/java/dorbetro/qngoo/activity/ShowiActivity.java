/*
 * Runs the splash screen: it restores cached sensitive words, picks the starting server URLs, asks
 * for the available URL and opens MainAct after a fixed delay. Replies reach mHandler on the main
 * thread and are dispatched on msg.what. Some cases pass mHandler to further HttpUtil requests, so
 * one reply can start more. WEB's static URLs and AppContext flags are the state these steps
 * share.
 */
package dorbetro.qngoo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.umeng.analytics.MobclickAgent;

import dorbetro.qngoo.R;
import dorbetro.qngoo.bean.UpdateInfo;
import dorbetro.qngoo.constant.WEB;
import dorbetro.qngoo.constant.WEB.REQUEST_CODE;
import dorbetro.qngoo.util.AppContext;
import dorbetro.qngoo.util.HttpUtil;
import dorbetro.qngoo.util.JsonParser;
import dorbetro.qngoo.util.UITool;
import dorbetro.qngoo.util.Util;

import java.util.List;

public class ShowiActivity extends Activity {

	Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Each case acts only when arg1 is 1. Any other arg1 or unlisted what is dropped, and
			// returning true marks the message handled.
			switch(msg.what) {
			case REQUEST_CODE.APP_UPDATE :
				if(msg.arg1==1) {
					String result = (String) msg.obj;
					updateInfo = JsonParser.parseUpdateJson(result);
					// Versions are compared as floats, so a server "1.3" against an installed
					// "1.2" marks the app updatable and stores the info in AppContext.
					Float updateVersion = Float.valueOf(updateInfo.getVersion());
					Float currentVersion = Float.valueOf(Util.getAppVerisonNumber());
					if(updateVersion>currentVersion) {
						AppContext.getInstance().setUpdatable(true);
						AppContext.getInstance().setUpdateInfo(updateInfo);
					}
				}
				break;
			case REQUEST_CODE.LOAD_AVAILABLE_URL :
				if(msg.arg1==1) {
					String url = JsonParser.parseAvailableUrlJson((String) msg.obj);
					if(url!=null) {
						WEB.AVAILABLE_MAIN_URL = url;
						WEB.AVAILABLE_SOURCE_URL = url;
						// Release builds switch to the new URL at once and request the update and
						// sensitive words. Testing builds only point the update URL at the new
						// host and ask whether this build has passed, leaving the other URLs
						// unchanged.
						if(Util.appIsTestingVersion()==false) {
							WEB.resetUrls(WEB.AVAILABLE_MAIN_URL, WEB.AVAILABLE_SOURCE_URL);
							AppContext.getInstance().setRenewUrl(true);
							HttpUtil.update(mHandler);
							HttpUtil.loadSensitiveWords(mHandler);
						} else {
							WEB.APP_UPDATE_URL = WEB.AVAILABLE_MAIN_URL+"/version?os=Android";
							HttpUtil.checkTestingAppIsPassed(mHandler);
						}
					}
				}
				break;
			case REQUEST_CODE.LOAD_SENSITIVE_WORDS :
				if(msg.arg1==1) {
					String result = (String) msg.obj;
					List<String> sensitiveWords = JsonParser.parseSensitiveWordsJson(result);
					if(sensitiveWords!=null) {
						Util.saveSensitiveWords(result);
						// The list is cleared before filling so fresh words replace those loaded
						// from cache in onCreate. The raw result is saved so the next start can
						// load it.
						AppContext.getInstance().getSensitiveWords().clear();
						AppContext.getInstance().getSensitiveWords().addAll(sensitiveWords);
					}
				}
				break;
			case REQUEST_CODE.SWITCH_URL :
				if(msg.arg1==1) {
					updateInfo = JsonParser.parseUpdateJson((String) msg.obj);
					// A "publish" release moves to the available URLs, records the pass so
					// initAppUrls resets to the backup URLs on later starts, and requests the
					// update. Any other value points the main URL at a fixed host.
					if(updateInfo.getRelease().equals("publish")) {
						WEB.resetUrls(WEB.AVAILABLE_MAIN_URL, WEB.AVAILABLE_SOURCE_URL);
						AppContext.getInstance().setRenewUrl(true);
						Util.setAppVersionPassed();
						HttpUtil.update(mHandler);
					} else {
						WEB.resetUrls("http://dev.app.example/mutate", WEB.MAIN_URL_BK);
						AppContext.getInstance().setRenewUrl(true);
					}
				}
				break;
			}
			
			return true;
		}
	});

	
	UpdateInfo updateInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_show);
		
		init3rdComponent();
		
		List<String> sensitiveWords = Util.loadSensitiveWordsCache();
		if(sensitiveWords!=null) {
			AppContext.getInstance().getSensitiveWords().addAll(sensitiveWords);
		}
		initAppUrls();
		
		HttpUtil.getAvailableUrl(mHandler);
		
		// MainAct opens after 2000 ms whether or not the requests have answered, unless the splash
		// has been left.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A splash the user has already left opens nothing.
				if (isFinishing()) return;
				UITool.startNewActivity(ShowiActivity.this, MainAct.class, null);
				finish();
			}
		}, 2000);
	}
	
	private void initAppUrls() {
		// A testing build resets to the backup URLs only once setAppVersionPassed has been
		// recorded, while a release build always does.
		if(Util.appIsTestingVersion()==true) {
			if(Util.appVersionHadPassed()) {
				WEB.resetUrls(WEB.MAIN_URL_BK, WEB.MAIN_URL_BK);
			}
		} else {
			WEB.resetUrls(WEB.MAIN_URL_BK, WEB.MAIN_URL_BK);
		}
	}

	/**
	 * 初始化第三方组件
	 */
	private void init3rdComponent() {
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
	}
	
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
}
