/*
 * Lets the user change nickname, password and signature. A tap on the edit button reads the four
 * fields and checks them with infoIsAvailable. Blank fields are turned into null, and
 * HttpUtil.editUserInfo is started with mHandler. The result comes back to mHandler as an
 * EDIT_USER message, which brings the button back and shows the server's message; the screen
 * closes when the status is success. showChanging and hideChanging swap the edit button and the
 * progress bar around the request.
 */
package dorbetro.qngoo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.umeng.analytics.MobclickAgent;

import dorbetro.qngoo.R;
import dorbetro.qngoo.bean.OperationMsg;
import dorbetro.qngoo.constant.COMMON.CONTENT_LENGTH_LIMIT;
import dorbetro.qngoo.constant.WEB.REQUEST_CODE;
import dorbetro.qngoo.constant.WEB.RESPONSE;
import dorbetro.qngoo.util.HttpUtil;
import dorbetro.qngoo.util.JsonParser;
import dorbetro.qngoo.util.UITool;
import dorbetro.qngoo.util.Util;

import java.util.List;

/**
 * 编辑我的信息的Activity类
 */
public class EditUserInfoAct extends Activity implements View.OnClickListener{
	
	Button backBtn;
	Button editBtn;
	View applySeniorView;
	
	EditText nameEt;
	EditText passwordEt;
	EditText password2Et;
	EditText signatureEt;
	
	String name;
	String password;
	String password2;
	String signature;
	
	ProgressBar runningPgb;
	
	/**
	 * The callback is where the result of HttpUtil.editUserInfo arrives; it must call hideChanging
	 * on every EDIT_USER message, or the edit button stays hidden.
	 */
	Handler mHandler=new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case REQUEST_CODE.EDIT_USER://修改用户信息的结果
				hideChanging();
				// Any other arg1 value, or a reply that fails to parse, only restores the button
				// and shows nothing.
				if(msg.arg1==1){//连接网络成功
					OperationMsg oMsg=JsonParser.parseOperationMsgJson((String) msg.obj);
					if(oMsg!=null){//如果解析Msg对象成功
						UITool.showToast(oMsg.getMsg());//显示Msg内容
						if(oMsg.getStatus()==RESPONSE.STATUS_SUCCESS) finish();//操作成功，直接退出
					}
				}
				break;
			}
			// Returning true marks the message as consumed, so Handler.handleMessage itself is not
			// called.
			return true;
		}
	});	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	        
		setContentView(R.layout.act_edit_info);
	        
	    initView();
	}
	    
	private void initView(){        	
	    applySeniorView=findViewById(R.id.rly_edit_info_applySenior);
	    backBtn=(Button) findViewById(R.id.btn_edit_info_back);
	    editBtn=(Button) findViewById(R.id.btn_edit_info_edit);
	    nameEt=(EditText) findViewById(R.id.et_edit_info_name);
	    passwordEt=(EditText) findViewById(R.id.et_edit_info_password);
	    password2Et=(EditText) findViewById(R.id.et_edit_info_password2);
	    signatureEt=(EditText) findViewById(R.id.et_edit_info_signature);
	    runningPgb=(ProgressBar) findViewById(R.id.pgb_edit_info_running);
	    
		backBtn.setOnClickListener(this);
	    editBtn.setOnClickListener(this);
	    applySeniorView.setOnClickListener(this);
	}
	    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_edit_info_back:
			finish();//直接关闭界面
			break;
		case R.id.btn_edit_info_edit:
			name=nameEt.getText().toString();
			password=passwordEt.getText().toString();
			password2=password2Et.getText().toString();
			signature=signatureEt.getText().toString();
			
			if(infoIsAvailable(name, password, password2, signature)){
				// Blank fields become null only after validation, so the request carries null for
				// anything left untouched; password2 is used only for the comparison and is never
				// sent.
				if(name.equals("")) name=null;
				if(password.equals("")) password=null;
				if(signature.equals("")) signature=null;
				
				// Hiding the button keeps it from being tapped again while a request is running,
				// until the handler calls hideChanging.
				showChanging();//显示加载进度条
				HttpUtil.editUserInfo(mHandler, name, password, signature);//开始修改
			}
			
	        break;
		case R.id.rly_edit_info_applySenior:
			UITool.startNewActivity(this, ApplySeniorAct.class, null);
	        break;
		}
	}
	
	/**
	 * 检测用户输入的信息是否合法
	 */
	private boolean infoIsAvailable(String name,String password,String password2,String signature){
		// This stays false unless at least one field is non-empty and passes its checks; if all
		// three are blank the generic toast below is shown. A field that fails returns false at
		// once with its own message instead.
		boolean isAvailable=false;
		try {
			if(!name.equals("")){//如果修改了昵称
				//防止出现空字符、全空白字符序列的情况
				if(name.matches("\\s*|\t|\r|\n")||
						name.length()<2||
						name.length()>8){
					UITool.showToast("名字格式不合，请重新输入");
					return false;
				}
				//检测敏感词
				if(Util.containSensitiveWords(name)){		
					List<String> words=Util.getSensitiveWordsInSentence(name);
					UITool.showSensitiveWordsDialog(this, words);
					return false;
				} 
				
				isAvailable=true;
			}
			
			if(!password.equals("")){//如果修改了密码
				//防止出现空字符、全空白字符序列的情况
				if(password.matches("\\s*|\t|\r|\n")||
						password.length()<6||
						password.length()>32){
					UITool.showToast("密码长度不对，请重新输入");
					return false;
				}
				
				if(!password.equals(password2)){//两次密码输入不一致
					UITool.showToast("两次输入的密码不一致");
					return false;
				}
				
				isAvailable=true;
			}
			if(!signature.equals("")){//如果修改了签名
				//防止出现空字符、全空白字符序列的情况
				if(signature.matches("\\s*|\t|\r|\n")||
						signature.length()<CONTENT_LENGTH_LIMIT.SIGNATURE_MIN_LENGTH||
						signature.length()>CONTENT_LENGTH_LIMIT.SIGNATURE_MAX_LENGTH){
					UITool.showToast("签名格式不合，请重新输入");
					return false;
				}
				//检测敏感词集合
				if(Util.containSensitiveWords(signature)){
					//获取签名中出现了哪些敏感词，并显示在对话框中
					List<String> sensitiveWords=Util.getSensitiveWordsInSentence(signature);
					UITool.showSensitiveWordsDialog(this, sensitiveWords);
					return false;
				}

				isAvailable=true;				
			}
		} catch (Exception e) {
			// After an exception the method goes on with whatever isAvailable held when it was
			// thrown.
			e.printStackTrace();
		}
		
		if(!isAvailable) UITool.showToast("无效内容！");
		
		return isAvailable;
	}
	
	/**
	 * 显示正在判断的加载进度条
	 */
	public void showChanging(){
		editBtn.setVisibility(View.INVISIBLE);//隐藏按钮
		runningPgb.setVisibility(View.VISIBLE);//显示加载进度条
	}
	
	/**
	 * 隐藏正在判断的加载进度条
	 */
	public void hideChanging(){
		// The button is made visible whether or not the bar was showing.
		if(runningPgb.getVisibility()==View.VISIBLE) runningPgb.setVisibility(View.INVISIBLE);//隐藏加载进度条
		editBtn.setVisibility(View.VISIBLE);//显示按钮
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
