package dorbetro.qngoo.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.umeng.analytics.MobclickAgent;

import dorbetro.qngoo.R;
import dorbetro.qngoo.activity.MainAct;
import dorbetro.qngoo.activity.SettingAct;
import dorbetro.qngoo.constant.WEB;
import dorbetro.qngoo.constant.WEB.REQUEST_CODE;
import dorbetro.qngoo.util.AppContext;
import dorbetro.qngoo.util.HttpMeExtraInfoTask;
import dorbetro.qngoo.util.HttpUtil;
import dorbetro.qngoo.util.UITool;
import dorbetro.qngoo.util.Util;

import org.json.JSONObject;

/**
 * Login screen shared through getInstance. The flow is: validate the input, show a blocking
 * dialog, call HttpUtil.login, then load the user's own info before the activity switches to the
 * logged-in UI.
 */
public class LoginFg extends Fragment implements View.OnClickListener {

	public static final int FLAG = 3;
	
	public static final String TAG = "LoginFragment";

	/**
	 * Set before this fragment is shown after registration. onHiddenChanged reads these values
	 * only while FROM_REGISTER is true, and then resets them.
	 */
	public static String EMAIL=null;
	public static String PASSSWORD=null;
	public static boolean FROM_REGISTER=false;
	/**
	 * When true, onResume clicks login once with the stored credentials. This happens only while
	 * AppContext reports first time, and the first-time flag is cleared afterwards.
	 */
	public static boolean AUTO_LOGIN=false;
	View mainView;

	FragmentManager fm;
	Button loginBtn, regesterBtn, settingBtn, forgetPswBtn;
	EditText accountEt, passwordEt;
	String account, password;
	boolean firstLaunch = false;
	AlertDialog loadingDialog;
	
	public static boolean logout=false;
	/**
	 * Created when the class loads. getInstance returns this same object until onDestroy puts a
	 * new one in its place.
	 */
	static LoginFg fragment = new LoginFg();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fm = getFragmentManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.fg_login, null);
		initView();
		
		return mainView;
	}
	
	/**
	 * Runs on every resume, so the fields are refilled from the stored owner record and any typed
	 * text is replaced.
	 */
	private void initData() {
        Util.getSinfo();
		
		account = AppContext.getInstance().getOwner().getEmail();
		password = AppContext.getInstance().getOwner().getPassword();
		accountEt.setText(account);
		passwordEt.setText(password);
		
	}

	private void initView() {

		loginBtn = (Button) mainView.findViewById(R.id.btn_login_login);
		regesterBtn = (Button) mainView.findViewById(R.id.btn_login_register);
		accountEt = (EditText) mainView.findViewById(R.id.et_login_account);
		passwordEt = (EditText) mainView.findViewById(R.id.et_login_password);
		settingBtn = (Button)mainView.findViewById(R.id.btn_login_setting);
		forgetPswBtn=(Button)mainView.findViewById(R.id.btn_login_forgetPsw);
		forgetPswBtn.setPaintFlags(forgetPswBtn.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
		
		loginBtn.setOnClickListener(this);
		regesterBtn.setOnClickListener(this);
		settingBtn.setOnClickListener(this);
		forgetPswBtn.setOnClickListener(this);
		
	}
	
	public static LoginFg getInstance(){
		return fragment;
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The next host gets a new instance, so this one and the activity and views it
		// holds can be freed.
		fragment = new LoginFg();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("登录界面");
		initData();
		
		if(AUTO_LOGIN){
			// This pattern matches only blank strings, including "". Auto-login therefore needs a
			// stored email and password that are both non-blank.
			if (account != null && !account.matches("\\s*|\t|\r|\n")
					&& password != null
					&& !password.matches("\\s*|\t|\r|\n")&&AppContext.getInstance().isFirstTime()) {
				// first time go into this activity

						loginBtn.performClick();

			}
			// Cleared even when the credential check fails, so auto-login is attempted at most
			// once for each first-time flag.
			AppContext.getInstance().setFirstTime(false);
		}
		
			
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_login_login:
			
			account = accountEt.getText().toString();
			password = passwordEt.getText().toString();
			
			// Invalid input only shows a toast. No dialog is shown and no request is sent.
			if(!loginInfoIsAvailable(account,password)){
				break;
			}
			showLogining();
			// Hides the keyboard from whichever of the two fields has focus.
			if(accountEt.isFocused()){
				InputMethodManager imm = (InputMethodManager)getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(accountEt.getWindowToken(), 0);
			}else if(passwordEt.isFocused()){
				InputMethodManager imm = (InputMethodManager)getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(passwordEt.getWindowToken(), 0);
			}
			
			HttpUtil.login(account, password, mHandler);
			break;
		case R.id.btn_login_register:			
			((MainAct)getActivity()).goToRegister();
			break;
			
		case R.id.btn_login_setting:
			UITool.startNewActivity(getActivity(), SettingAct.class, null);
			break;
		case R.id.btn_login_forgetPsw:
			UITool.openWebSite(WEB.FORGET_PASSWORD_URL);
			break;
		}
	}
	
	private boolean loginInfoIsAvailable(String account, String password) {
		if(!account.matches("[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*"+
				"(\\.[A-Za-z]{2,})")){
			UITool.showToast("请输入完整的邮箱账号");
		}else if(password.matches("\\s*|\t|\r|\n")){
			
			UITool.showToast("密码格式不对");
		}else{
			return true;
		}
		
		
		return false;
	}

	/**
	 * The dialog can't be cancelled by the user, so only stopLogin closes it. Every result path in
	 * mHandler has to reach stopLogin.
	 */
	void showLogining() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		loadingDialog = builder.create();
		loadingDialog.setView(new ProgressBar(getActivity()));
		loadingDialog.show();
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setCancelable(false);
	}

	void stopLogin() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * The password saved here is the field value captured at click time, not a value from the
	 * response. A missing "auth", "Email", "Token" or "ID" key, or malformed JSON, sets login back
	 * to false.
	 */
	private void parseLoginInfo(String result) {
		if (result != null) {
			try {				
				AppContext.getInstance().setLogin(true);
				JSONObject info = new JSONObject(result).getJSONObject("auth");	
				AppContext.getInstance().setLogin(true);
				AppContext.getInstance().getOwner().setEmail(info.getString("Email") );
				AppContext.getInstance().getOwner().setToken(info.getString("Token"));
				AppContext.getInstance().getOwner().setId(info.getInt("ID"));
				AppContext.getInstance().getOwner().setPassword(password);
				Util.saveSInfo();
			} catch (Exception e) {
				AppContext.getInstance().setLogin(false);
				e.printStackTrace();
				
			}
		}
	}

	/**
	 * Returns true only when "status" equals 1. Any other status shows the server's message. A
	 * null or unparseable result returns false.
	 */
	private boolean loginSuccess(String result) {
		if (result != null) {
			try{
				JSONObject jo = new JSONObject(result);
				
				if(jo.getInt("status")==1)
					return true;
				else{
					String message=jo.getString("message");
					if(message!=null)
						UITool.showToast(message);
				}
					
			}catch(Exception e){
				e.printStackTrace();
			}

		} 
		
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("登录界面");
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		
		if(!hidden){

			// Registration credentials are used for a single login, then cleared so later shows
			// don't log in again.
			if(FROM_REGISTER){
				account=EMAIL;
				password=PASSSWORD;
				accountEt.setText(account);
				passwordEt.setText(password);
				loginBtn.performClick();
				FROM_REGISTER=false;
				EMAIL=null;
				PASSSWORD=null;
				
			}
		}
	}

	

	Handler mHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// result of loading the user's own info
			case REQUEST_CODE.LOAD_USER_DATA:
				
				stopLogin();
				// arg1 of 1 marks a successful request. Otherwise obj holds the text to show.
				if(msg.arg1==1){
					clearInfo();
					new HttpMeExtraInfoTask().execute();
					// Detached meanwhile (the user left): the login itself stands.
					if (getActivity() == null) break;
					((MainAct)getActivity()).switchLoginStatus();
					((MainAct)getActivity()).updateUI();
				}else{
					UITool.showToast((String)msg.obj);
					
				}
				break;
			// result of the login request
			case REQUEST_CODE.LOGIN:
				if(msg.arg1==1){
					if(loginSuccess((String) msg.obj)){
						
						// The dialog stays up here. It is dismissed only when the own-info result
						// (113) arrives.
						parseLoginInfo((String) msg.obj);
						HttpUtil.loadMeInfo(mHandler);
	
					}else{
						stopLogin();
					}
				}else{
					UITool.showToast((String)msg.obj);
					stopLogin();

				}
				break;
			}
			return true;
		}
		
		private void clearInfo(){
			account = "";
			password = "";
			accountEt.setText("");
			passwordEt.setText("");
		}
		
	});
	
	
}
