/*
 * Shows the settings screen and wires each row to its action: web pages in WebViewAct or the
 * browser, the feedback screen, and cache clearing. onCreate creates the feedback agent and
 * attaches user info before initView binds the views, so click handlers that use agent or pgb find
 * them set. Both the size check at start and the clear-cache row go through showClearCacheDialog,
 * which clears on the main thread after a delay behind a progress bar.
 */
package dorbetro.qngoo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.UserInfo;
import com.umeng.update.UmengUpdateAgent;

import dorbetro.qngoo.R;
import dorbetro.qngoo.bean.UpdateInfo;
import dorbetro.qngoo.constant.WEB;
import dorbetro.qngoo.util.AppContext;
import dorbetro.qngoo.util.DBOperator;
import dorbetro.qngoo.util.UITool;
import dorbetro.qngoo.util.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于APP设置的活动类
 */
public class SettingAct extends Activity implements View.OnClickListener {

	// 物件开始
	/** 当前活动 */
	Activity context = SettingAct.this;

	/** 返回按钮 */
	Button retBtn;

	/** 关注新浪微博 */
	View followSinaWeiboView;
	
	/** 关注微信*/
	View followWechatView;
	
	/** 关注Lofter */
	View followLofterView;

	/** 社区规范和帐号解封 */
	View ruleAndUncloseView;

	/** 当前版本号 */
	TextView versionTx;

	/** 版本区域 */
	RelativeLayout versionRlayo;

	/** 版本更新提示 */
	ImageView updateImgV;

	/** 清除缓存区域 */
	RelativeLayout clearCacheRlayo;

	/** 清除缓存进度 */
	ProgressBar pgb;

	/** 意见反馈 */
	RelativeLayout feedbackRlayo;

	/** 关于APP */
	RelativeLayout aboutAppRlayo;
	
	/** 友盟反馈服务集成 */
	private FeedbackAgent agent;
	//物件结束
	
	UpdateInfo updateInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_setting);
		// The agent is built here, before initView, because the feedback row's handler calls it.
		agent = new FeedbackAgent(context);
		UserInfo userInfo = new UserInfo();
		
		UmengUpdateAgent.update(AppContext.getInstance());
		
		// currentTimeMillis is divided by 1000 because getTime is given seconds, e.g.
		// 1,500,000,000,123 ms becomes 1,500,000,000. The yyyy-MM-dd result prefixes every key, so
		// each entry carries the day it was recorded.
		String time = Util.getTime("yyyy-MM-dd", (int) (System.currentTimeMillis() / 1000));
		Map<String, String> cMap = new HashMap<String, String>();
		Map<String, String> rMap = new HashMap<String, String>();
		cMap.put(time + "用户", AppContext.getInstance().getOwner().getName());
		cMap.put(time + ":邮箱", AppContext.getInstance().getOwner().getEmail());
		rMap.put(time + ":网络环境", Util.getNetworkType());
		userInfo.setContact(cMap);
		userInfo.setRemark(rMap);
		agent.setUserInfo(userInfo);
		
		initView();
		// This runs after initView because confirming the dialog shows pgb. The user is prompted
		// only when Util reports the cache as oversized.
		if(Util.cacheIsOverSize()) {
			showClearCacheDialog("应用缓存已经超过100M,是否清空");
		}
	}
	
	/**
	 * 初始化界面
	 */
	private void initView() {
		pgb = (ProgressBar) findViewById(R.id.pgb_setting_clearPgb);
		versionTx = (TextView) findViewById(R.id.tx_setting_version);
		ruleAndUncloseView = findViewById(R.id.rly_setting_ruleAndUnclose);
		followSinaWeiboView = findViewById(R.id.lly_setting_sina);
		followLofterView = findViewById(R.id.lly_setting_loft);
		followWechatView = findViewById(R.id.lly_setting_wechat);
		
		
		followLofterView.setOnClickListener(this);
		followSinaWeiboView.setOnClickListener(this);
		followWechatView.setOnClickListener(this);
		
		
		try {
			// versionName comes from this app's own package info and gets a "v" prefix, so "1.3"
			// shows as "v1.3". If the lookup fails, the text keeps its layout value.
			String version = getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			versionTx.setText("v" + version);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// This row and the about row open the same WebViewAct and differ only in the title and
		// path extras.
		ruleAndUncloseView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("title", "社区规范和帐号解封");
				bundle.putString("path", WEB.RULES_AND_UNFROZEN_URL);
				UITool.startNewActivity(context, WebViewAct.class, bundle);
			}
		});

		feedbackRlayo = (RelativeLayout) findViewById(R.id.rlayo_setting_feedback);
		feedbackRlayo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				agent.startFeedbackActivity();
			}
		});

		aboutAppRlayo = (RelativeLayout) findViewById(R.id.rlayo_settting_aboutApp);
		aboutAppRlayo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("title", "关于我们");
				bundle.putString("path", WEB.ABOUT_US_URL);
				UITool.startNewActivity(context, WebViewAct.class, bundle);
			}
		});

		clearCacheRlayo = (RelativeLayout) findViewById(R.id.rlayo_clearCache);
		clearCacheRlayo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showClearCacheDialog("将清空应用内的缓存,该项操作在应用重启后生效");
			}
		});
		retBtn = (Button) findViewById(R.id.btn_setting_return);
		retBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		versionRlayo = (RelativeLayout) findViewById(R.id.rlay_settting_version);
		versionRlayo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UITool.openWebSite(WEB.OFFICIAL_HOST_URL);
			}
		});
	}

	/**
	 * 每次进入当前活动时添加统计功能
	 */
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

	/**
	 * 清除缓存前提示
	 * 
	 * @param tip
	 */
	private void showClearCacheDialog(String tip) {
		// show() must come before setContentView because an AlertDialog installs its own content
		// when first shown, which would replace a layout set earlier. The tip view and buttons are
		// looked up only after that.
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		dialog.setContentView(R.layout.cp_clear_cache);
		TextView tip_dialog = (TextView) dialog.findViewById(R.id.tv_clear_cache_tip);
		tip_dialog.setText(tip);
		dialog.findViewById(R.id.btn_logout_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.findViewById(R.id.btn_logout_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes and the progress bar appears at once. The clearing runs 2000
				// ms later through a Handler made on the main thread, so the runnable may touch
				// pgb and show a toast.
				dialog.dismiss();
				pgb.setVisibility(View.VISIBLE);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Util.clearCache();
						// The database is released and reset after the cache files are cleared,
						// and the bar is hidden only then, so it stays visible for the whole
						// delayed job.
						DBOperator.releaseDB();
						DBOperator.resetDB();
						pgb.setVisibility(View.INVISIBLE);
						UITool.showToast("缓存已清除");
					}
				}, 2000);
			}
		});
	}

	@Override
	public void onClick(View v) {
		String url;
		// Only the three follow views register this activity as their listener. Each view id maps
		// to a WEB constant that is opened in the browser, and any other id does nothing.
		switch (v.getId()) {
		
		case R.id.lly_setting_sina:
			url = WEB.FOLLOW_SINA_WEIBO;
			UITool.openWebSite(url);
			break;
		case R.id.lly_setting_wechat:
			url = WEB.FOLLOW_WECHAT;
			UITool.openWebSite(url);
			break;
		case R.id.lly_setting_loft:
			url = WEB.FOLLOW_LOFTERL;
			UITool.openWebSite(url);
			break;
		}
	}
}
