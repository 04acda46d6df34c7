/*
 * Hosts the app's main screen: a bottom radio-button bar switches between fragments that all sit
 * in one container, and a shared bottom comment box can be shown by those fragments. onCreate
 * restores the saved user, finds the views, adds every tab fragment hidden, then shows the feature
 * tab. The currentFg and currentFgFlag fields track the visible fragment, and every switch hides
 * currentFg before showing the target. switchLoginStatus swaps the login and logged-in fragments
 * when login state changes. Lifecycle hooks handle analytics sessions, photo picking and cropping
 * results, saved login state and URLs, and a double back press to exit.
 */
package dorbetro.qngoo.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import dorbetro.qngoo.R;
import dorbetro.qngoo.constant.COMMON;
import dorbetro.qngoo.constant.WEB;
import dorbetro.qngoo.fragment.FeatureFragment;
import dorbetro.qngoo.fragment.GroupsFragment;
import dorbetro.qngoo.fragment.LoginFg;
import dorbetro.qngoo.fragment.MeLoginedFg;
import dorbetro.qngoo.fragment.NewsFragment;
import dorbetro.qngoo.fragment.RegisterFg;
import dorbetro.qngoo.fragment.RoomFragment;
import dorbetro.qngoo.util.AppContext;
import dorbetro.qngoo.util.UITool;
import dorbetro.qngoo.util.Util;

import java.io.FileInputStream;
import java.util.Timer;
import java.util.TimerTask;

public class MainAct extends Activity {

	FragmentManager fm;

	View containerView;
	RadioGroup categoryRg;

	// bottom input box
	View bottomInputView;
	Button bottomCommintBtn;
	ProgressBar bottomPgb;
	EditText bottomEt;

	// category picker
	View categoryPickerView;
	View coverView;
	PopupWindow pw;

	// flag fragment
	public static boolean SWITCH_CATEGORY = false;
	/**
	 * Numeric code of the visible tab: 5 feature, 0 news, 1 groups, 4 room, 10 Me tab, and 3 after
	 * switchLoginStatus has shown the login fragment. updateUI and switchLoginStatus branch on it.
	 */
	int currentFgFlag = 5;

	NewsFragment newsFg = NewsFragment.getInstance();
	GroupsFragment groupsFg = GroupsFragment.getInstance();
	RoomFragment roomFg = RoomFragment.getInstance();
	FeatureFragment featureFg = FeatureFragment.getInstance();
	LoginFg loginFg = LoginFg.getInstance();
	RegisterFg registerFg = RegisterFg.getInstance();
	MeLoginedFg loginedFg = MeLoginedFg.getInstance();
	
	boolean isAnimationing = false;
	boolean isPrepareExit = false;
	/**
	 * Starts as featureFg because onCreate shows the feature tab first, matching the starting flag
	 * 5.
	 */
	Fragment currentFg = featureFg;

	Activity context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fm = getFragmentManager();
		setContentView(R.layout.act_main);
		// initData runs before initMainUIStructure because that step reads the login flag set
		// here. initView must also run first, because initMainUIStructure uses categoryRg.
		initData();
		initView();
		UmengUpdateAgent.update(AppContext.getInstance());
		initMainUIStructure();
		// Every fragment was added hidden, so this separate transaction makes only the feature tab
		// visible.
		fm.beginTransaction().show(currentFg).commit();
		if (AppContext.getInstance().isUpdatable()) {
			UITool.showUpdateDialog(this);
		}
	}

	private void initData() {
		// The saved owner is restored first, so the token check below sees it. Any non-null token
		// counts as logged in.
		Util.restoreMeInfo();

		if(AppContext.getInstance().getOwner().getToken() != null){
			AppContext.getInstance().setLogin(true);
		}
	}

	private void initMainUIStructure() {
		FragmentTransaction transaction = fm.beginTransaction();
		// The tags "0", "1" and "5" match the currentFgFlag values of those tabs.
		// switchLoginStatus later looks up the login fragments by the tags "LoginFragment" and
		// "MeLoginedFragment".
		transaction.add(R.id.fl_main_container, newsFg, "0")
				.add(R.id.fl_main_container, groupsFg, "1")
				.add(R.id.fl_main_container, featureFg, "5")
				.add(R.id.fl_main_container, roomFg, "MeFragment").hide(newsFg)
				.hide(groupsFg).hide(roomFg).hide(featureFg);
		// Only one of the two Me fragments is added, chosen by the current login state.
		// switchLoginStatus removes and adds them when the state changes.
		if (AppContext.getInstance().isLogin()) {
			transaction.add(R.id.fl_main_container, loginedFg,
					"MeLoginedFragment").hide(loginedFg);
			
		} else {
			transaction.add(R.id.fl_main_container, loginFg, "LoginFragment")
					.hide(loginFg);
		}

		transaction.commit();

		// The Me button background is set here only for the "senior" type. Other users keep the
		// background from the layout until the tab is tapped.
		if (AppContext.getInstance().isLogin()
				&& AppContext.getInstance().getOwner().getType()
						.equals("senior")) {
			categoryRg.findViewById(R.id.rbtn_main_me)
					.setBackgroundResource(R.drawable.me_s_rbtn_bg);
		}
	}

	private void initView() {
		containerView = findViewById(R.id.fl_main_container);
		categoryRg = (RadioGroup) findViewById(R.id.rg_main_bottom_panel);

		bottomInputView = findViewById(R.id.rly_bottom_input_container);
		bottomCommintBtn = (Button) findViewById(R.id.btn_bottom_input_send);
		bottomEt = (EditText) findViewById(R.id.et_bottom_input_comment);
		bottomPgb = (ProgressBar) findViewById(R.id.pgb_bottom_input_loading);

		categoryRg
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Each case hides the old fragment before currentFg is reassigned.
						// switchFragment reads the field, so reversing these two steps would hide
						// the target instead of the old fragment.
						switch (checkedId) {
						case R.id.rbtn_main_feature:
							switchFragment(currentFg, featureFg);
							currentFg = featureFg;
							currentFgFlag = 5;
							break;
						case R.id.rbtn_main_news:
							switchFragment(currentFg, newsFg);
							currentFg = newsFg;
							currentFgFlag = 0;
							break;
						case R.id.rbtn_main_group:
							switchFragment(currentFg, groupsFg);
							currentFg = groupsFg;
							currentFgFlag = 1;
							break;
						case R.id.rbtn_main_room:
							switchFragment(currentFg, roomFg);
							currentFg = roomFg;
							currentFgFlag = 4;
							break;
						case R.id.rbtn_main_me:
							if (AppContext.getInstance().isLogin()) {
                                //根据身份切换不同的背景
								if (AppContext.getInstance().getOwner()
										.getType().equals("senior")) {
									categoryRg
											.findViewById(R.id.rbtn_main_me)
											.setBackgroundResource(R.drawable.me_s_rbtn_bg);
								} else {
									categoryRg
											.findViewById(R.id.rbtn_main_me)
											.setBackgroundResource(R.drawable.me_ns_rbtn_bg);
								}
								switchFragment(currentFg, loginedFg);
								currentFg = loginedFg;
								currentFgFlag = 10;
							} else {// 跳转到登录界面
								(group.findViewById(checkedId))
										.setBackgroundResource(R.drawable.me_ns_rbtn_bg);
								switchFragment(currentFg, loginFg);
								currentFg = loginFg;
								currentFgFlag = 10;
							}
							break;
						default:
							break;
						}
					}
				});

	}

	/**
	 * Hides the field currentFg, not the currentFragment argument, so it must be called before
	 * currentFg is updated.
	 */
	public void switchFragment(Fragment currentFragment, Fragment targetFragment) {
		fm.beginTransaction().hide(currentFg).show(targetFragment).commit();
	}

	public void showBottomInput(View.OnClickListener commitListner) {
		bottomInputView.setVisibility(View.VISIBLE);
		// The caller supplies the send action. hideBottomInput clears it again, so a stale
		// listener cannot fire on a later showing.
		bottomCommintBtn.setOnClickListener(commitListner);
		bottomEt.requestFocus();
		UITool.showSoftInput(bottomEt);
	}

	public void hideBottomInput() {
		bottomCommintBtn.setOnClickListener(null);
		bottomInputView.setVisibility(View.GONE);
		bottomEt.clearFocus();
		UITool.hideSoftInput(bottomEt);
	}

	/**
	 * Swaps the send button for the progress bar while a submit is running. hideChanging restores
	 * it.
	 */
	public void showChanging() {
		bottomCommintBtn.setVisibility(View.GONE);
		bottomPgb.setVisibility(View.VISIBLE);
	}

	public void hideChanging() {
		bottomPgb.setVisibility(View.GONE);
		bottomCommintBtn.setVisibility(View.VISIBLE);
	}

	public boolean bottomInputIsVisiable() {
		// isShown is true only if the view and all its ancestors are visible. onBackPressed, by
		// contrast, checks only the view's own visibility.
		return bottomInputView.isShown();
	}

	public String getBottomInputContent() {
		return bottomEt.getText().toString();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case COMMON.PHOTO_REQUEST_GALLERY: // 获取照片
			if (data != null) {
				// A gallery pick passes its content URI straight to the crop step. A null intent,
				// as when the user cancels, is ignored.
				UITool.getCropPhotoCapture(context, data.getData(), COMMON.IMG_USER_HEADICON_WIDTH, COMMON.IMG_USER_HEADICON_HEIGHT);
			}
			break;
		case COMMON.PHOTO_REQUEST_TAKEPHOTO: // 拍照
			if (resultCode == RESULT_OK) {
				// The camera writes to the shared temp image file, and that same file is sent to
				// cropping.
				UITool.getCropPhotoCapture(
						context,
						Uri.fromFile(UITool.getTempImgFile()),
						COMMON.IMG_USER_HEADICON_WIDTH, COMMON.IMG_USER_HEADICON_HEIGHT);
			}
			break;
		case COMMON.PHOTO_REQUEST_CUT: // 切照片
			if (resultCode == RESULT_OK) {
				try {
					Intent it = new Intent("update_ui");
					it.putExtra("type", 1);
					// The cropped image is read back from the temp file and decoded into a Bitmap.
					// It is then sent as a local "update_ui" broadcast with type 1. Any I/O or
					// decode failure is only printed, so no broadcast goes out.
					FileInputStream in = new FileInputStream(UITool.getTempImgFile());
					Bitmap img = BitmapFactory.decodeStream(in);
					in.close();
					it.putExtra("photo", img);
					LocalBroadcastManager.getInstance(context).sendBroadcast(it);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
		
	}
	
	/***
	 * Umeng session tracking starts here and ends in onPause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		// A set SWITCH_CATEGORY flag triggers a single rebuild of the Me tab. Clearing it
		// afterwards makes later resumes skip the rebuild.
		if (SWITCH_CATEGORY) {
			switchLoginStatus();
			SWITCH_CATEGORY = false;
		}
	}

	@Override
	public void onBackPressed() {
		// An open comment box takes the back press first and just closes.
		if (bottomInputView.getVisibility() == View.VISIBLE) {
			hideBottomInput();
		} else {
			// The first press arms the exit for 3 seconds, after which a Timer thread resets the
			// flag. A second press inside that window saves the user info, clears login state and
			// kills the process.
			if (!isPrepareExit) {
				isPrepareExit = true;
				UITool.showToast("再摁一次退出应用");
				new Timer().schedule(new TimerTask() {
					@Override
					public void run() {
						isPrepareExit = false;
					}
				}, 3 * 1000);
			} else {
				Util.saveMeInfo();
				
				AppContext.getInstance().setLogin(false);
				AppContext.getInstance().getOwner().clearInfo();
				AppContext.getInstance().setFirstTime(true);
				android.os.Process.killProcess(android.os.Process.myPid());
			}

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onStop() {
		// Counts how many times the activity has stopped, through a counter kept on AppContext.
		AppContext.getInstance().setBackCount(
				AppContext.getInstance().getBackCount() + 1);
		super.onStop();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		 // Saves the current URLs and login flag so onRestoreInstanceState can reinstate them
		 // after the process is recreated.
		 outState.putString("mainUrl",WEB.MAIN_URL);
		 outState.putString("sourceUrl",WEB.HOST_URL);
		 outState.putBoolean("isLogin", AppContext.getInstance().isLogin());
		 super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // If no saved main URL exists, the fallback is WEB.MAIN_URL_BK rather than MAIN_URL.
        // resetUrls then applies both values.
        String mainUrl = savedInstanceState.getString("mainUrl",WEB.MAIN_URL_BK);
        String sourceUrl = savedInstanceState.getString("sourceUrl",WEB.HOST_URL);
        AppContext.getInstance().setLogin(savedInstanceState.getBoolean("isLogin", false));
        WEB.resetUrls(mainUrl,sourceUrl);
        super.onRestoreInstanceState(savedInstanceState);
	}
	
	public void updateUI(){
		// Only the news tab (flag 0) and the groups tab (flag 1) react. On any other tab this does
		// nothing.
		if(currentFgFlag == 0){//NewsFragment
			newsFg.adjustViewIfLogined();
		}else if(currentFgFlag == 1){//GroupFragment
			groupsFg.adjustViewIfLogined();
		}
	}
	
	/**
	 * 切换登录状态
	 */
	public  void switchLoginStatus() {
		
		FragmentTransaction transaction = fm.beginTransaction();
		// Hides the visible fragment unless the Me tab is already showing (flag 10 or 3). In that
		// case the fragment is removed or shown below instead.
		if(currentFgFlag != 10 && currentFgFlag != 3){
			transaction.hide(currentFg);
		}
		
		
		if (AppContext.getInstance().isLogin()) {
			if (AppContext.getInstance().getOwner().getType().equals("senior")) {
				categoryRg.findViewById(R.id.rbtn_main_me)
						.setBackgroundResource(R.drawable.me_s_rbtn_bg);
			} else {
				categoryRg.findViewById(R.id.rbtn_main_me)
						.setBackgroundResource(R.drawable.me_ns_rbtn_bg);
			}
			
			currentFgFlag = 10;
			currentFg = loginedFg;

			// Removes whichever Me fragment no longer fits the login state and adds the other only
			// if its tag is missing, so it is never added twice. commitAllowingStateLoss lets this
			// run from onResume even after the state has been saved.
			if (fm.findFragmentByTag("LoginFragment") != null) {
				transaction.remove(loginFg);
			}
			if (fm.findFragmentByTag("MeLoginedFragment") == null) {
				transaction.add(R.id.fl_main_container, loginedFg,"MeLoginedFragment");
			} 
			transaction.show(loginedFg).commitAllowingStateLoss();
		
		} else {// 跳转到登录界面
			categoryRg.findViewById(R.id.rbtn_main_me)
			.setBackgroundResource(R.drawable.me_ns_rbtn_bg);
			
			currentFgFlag = 3;
			currentFg = loginFg;
			
			if (fm.findFragmentByTag("MeLoginedFragment") != null) {
				transaction.remove(loginedFg);
			}
			if (fm.findFragmentByTag("LoginFragment") == null) {
				transaction.add(R.id.fl_main_container, loginFg, "LoginFragment");
			} 
			transaction.show(loginFg);
		    transaction.commitAllowingStateLoss();
		}
		((RadioButton) categoryRg.findViewById(R.id.rbtn_main_me)).setChecked(true);
	}

    /**
     * 注册
     */
	public void goToRegister() {
		// Adds the register fragment over the hidden login fragment and records the transaction on
		// the fragment back stack.
		fm.beginTransaction().add(R.id.fl_main_container, registerFg,
				"RegisterFragment").hide(loginFg).addToBackStack(null).show(registerFg).commit();
	}
}
