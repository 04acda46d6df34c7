/*
 * Shows the signed-in user's profile screen: coin and leaf balances, subscription, topic and like
 * counts, an unread-mail badge, signature, avatar, and up to three created and joined groups. Each
 * tap is routed to another activity or an inline action. All displayed values come from the owner
 * object held by AppContext. assignView copies that object into the views, and OwnerAsynTask
 * downloads fresh owner JSON and redraws when parsing succeeds. Server replies for sign-in,
 * signature edits and avatar uploads come back through mHandler, keyed by request code, while
 * local ACTION_UPDATE_UI broadcasts start an avatar upload or a refetch.
 */
package dorbetro.qngoo.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

import dorbetro.qngoo.R;
import dorbetro.qngoo.activity.ApplySeniorAct;
import dorbetro.qngoo.activity.EditUserInfoAct;
import dorbetro.qngoo.activity.GoldHistoryAct;
import dorbetro.qngoo.activity.LeaveHistoryActivity;
import dorbetro.qngoo.activity.MailsAct;
import dorbetro.qngoo.activity.MainAct;
import dorbetro.qngoo.activity.MyFavAct;
import dorbetro.qngoo.activity.MySubscribedAct;
import dorbetro.qngoo.activity.MyTopicAct;
import dorbetro.qngoo.activity.SettingAct;
import dorbetro.qngoo.activity.TempJoinedGroupsAct;
import dorbetro.qngoo.bean.Group;
import dorbetro.qngoo.bean.OperationMsg;
import dorbetro.qngoo.constant.COMMON.CONTENT_LENGTH_LIMIT;
import dorbetro.qngoo.constant.COMMON.IMG_FLAG;
import dorbetro.qngoo.constant.WEB;
import dorbetro.qngoo.constant.WEB.REQUEST_CODE;
import dorbetro.qngoo.constant.WEB.RESPONSE;
import dorbetro.qngoo.util.AppContext;
import dorbetro.qngoo.util.DebugUtil;
import dorbetro.qngoo.util.HttpGetTask;
import dorbetro.qngoo.util.HttpMeExtraInfoTask;
import dorbetro.qngoo.util.HttpUtil;
import dorbetro.qngoo.util.ImageLoader;
import dorbetro.qngoo.util.JsonParser;
import dorbetro.qngoo.util.UITool;
import dorbetro.qngoo.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 我----已登录界面
 *
 */
public class MeLoginedFg extends Fragment implements View.OnClickListener{
	public static final int FLAG=10;
	PopupWindow pw;
	View mainView;
	TextView nameTv,goldTv,leaveTv,subcribeCountTv,topicCountTv,favCountTv,newMailCountTv,newSubcirbeTv,
	newReplyTv,signatureTv;
	Button settingBtn,logoutBtn;
	Activity context;
	AppContext.Me me;
	FragmentManager fm;
	/**
	 * One instance is created when the class loads, and getInstance hands out this same object, so
	 * every caller shares its fields and views.
	 */
	static MeLoginedFg fragment=new MeLoginedFg();
	GridView createGroupsGv,joinGroupsGv;
	private GroupsAdp mCreateGroupsAdp,mJoinGroupsAdp;
	public static String newName="";
	View joinedGroupsView,createdGroupsView,recommendView,goldContainerView,topicContainerView,subcribeContainerView,
	    favContainerView,leaveContainerView,editInfoView,applySeniorView;
	ImageView headIconImgv,mailImgv,seriorImgv,signImgv;
	public static final String TAG="MeLoginedFragment";
	public static final String ACTION_UPDATE_UI="update_ui";
	int mTopicCount,mGoldCount,mLeaveCount,mSubcribeCount,mFavCount,mNewMailcount;
	/**
	 * Holds the text read from the bottom input between submitting it and the EDIT_USER reply. A
	 * successful reply writes it into signatureTv, and every outcome then sets it back to null.
	 */
	String signature;
	ScrollView sv;
	private FeedbackAgent agent;
	
	@Override 
	public void onCreate(Bundle savedInstanceState)
	{
	    DebugUtil.log("onCreate", "onCreate");
		super.onCreate(savedInstanceState);
		
		fm = getFragmentManager();
		// The adapters below keep the list references returned by these getters. The grid item
		// listeners instead call the getters again at click time.
		me=AppContext.getInstance().getOwner();
		context=getActivity();
		
		agent = new FeedbackAgent(context);
		
		// The adapters must exist before onCreateView, because initView binds them to the grids.
		mCreateGroupsAdp=new GroupsAdp(me.getCreateGroups());
		mJoinGroupsAdp=new GroupsAdp(me.getJoinGroups());
		
		// Registered here and unregistered in onDestroy, so broadcasts are received for the
		// fragment's whole lifetime, not only while it is visible.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(uiReceiver, new IntentFilter(ACTION_UPDATE_UI));
		
	}
	

	@Override 
	public void onAttach(Activity activity) { 
	     DebugUtil.log("onAttach", "onAttach");
	     super.onAttach(activity); 
	} 
	
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{ 
		super.onSaveInstanceState(outState); 
	} 

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null parent means the container's layout params are not applied to the
		// root view.
		mainView=inflater.inflate(R.layout.fg_me_logined, null);
		// initView must run first, because assignView writes into the view fields that initView
		// looks up.
		initView();
		assignView();
		return mainView;
	}
	
	private void initView(){
		
		logoutBtn=(Button) mainView.findViewById(R.id.btn_me_log_out);
		sv=(ScrollView) mainView.findViewById(R.id.sv_me_main);
		goldContainerView=mainView.findViewById(R.id.lly_me_goldContainer);
		leaveContainerView=mainView.findViewById(R.id.lly_me_leaveContainer);
		subcribeContainerView=mainView.findViewById(R.id.lly_me_subcribeContainer);
		topicContainerView=mainView.findViewById(R.id.lly_me_topicContainer);
		favContainerView=mainView.findViewById(R.id.lly_me_favContainer);
		mailImgv=(ImageView) mainView.findViewById(R.id.imgv_me_mail);
		headIconImgv=(ImageView) mainView.findViewById(R.id.imgv_me_headIcon);
		seriorImgv=(ImageView) mainView.findViewById(R.id.imgv_me_userStyle);
		signImgv=(ImageView) mainView.findViewById(R.id.imgv_me_sign);
		newMailCountTv=(TextView) mainView.findViewById(R.id.tv_me_newMailCount);
		nameTv=(TextView) mainView.findViewById(R.id.tv_me_name);
		goldTv=(TextView) mainView.findViewById(R.id.tv_me_gold);
		leaveTv=(TextView) mainView.findViewById(R.id.tv_me_leave);
		subcribeCountTv=(TextView) mainView.findViewById(R.id.tv_me_subcribtion);
		topicCountTv=(TextView) mainView.findViewById(R.id.tv_me_topic);
		favCountTv=(TextView) mainView.findViewById(R.id.tv_me_fav);
		newSubcirbeTv=(TextView) mainView.findViewById(R.id.tv_me_subcribtion_tip);
		newReplyTv=(TextView) mainView.findViewById(R.id.tv_me_topic_tip);
		recommendView=mainView.findViewById(R.id.lly_me_recommend);
		createGroupsGv=(GridView) mainView.findViewById(R.id.gv_me_create_group);
		joinGroupsGv=(GridView) mainView.findViewById(R.id.gv_me_fav_group);
		joinedGroupsView=mainView.findViewById(R.id.lly_me_joinedGroups);
		createdGroupsView=mainView.findViewById(R.id.lly_me_createdGroups);
		settingBtn=(Button) mainView.findViewById(R.id.btn_me_setting);
		signatureTv=(TextView) mainView.findViewById(R.id.tv_me_signature);
		applySeniorView=mainView.findViewById(R.id.lly_me_applySenior);
		editInfoView=mainView.findViewById(R.id.rly_me_edit);
		
		createGroupsGv.setAdapter(mCreateGroupsAdp);
		joinGroupsGv.setAdapter(mJoinGroupsAdp);
		
		// Every registered view calls onClick, which picks the action by view id.
		logoutBtn.setOnClickListener(this);
		settingBtn.setOnClickListener(this);
		signImgv.setOnClickListener(this);
		mailImgv.setOnClickListener(this);
		joinedGroupsView.setOnClickListener(this);
		createdGroupsView.setOnClickListener(this);
		goldContainerView.setOnClickListener(this);
		leaveContainerView.setOnClickListener(this);
		topicContainerView.setOnClickListener(this);
		favContainerView.setOnClickListener(this);
		subcribeContainerView.setOnClickListener(this);
		editInfoView.setOnClickListener(this);
		signatureTv.setOnClickListener(this);
		headIconImgv.setOnClickListener(this);
		recommendView.setOnClickListener(this);
		applySeniorView.setOnClickListener(this);
		
		// Any touch on the scroll view closes MainAct's bottom input if it is open. Returning
		// false lets the scroll still handle the touch. The cast assumes the host activity is
		// MainAct.
		sv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(((MainAct)getActivity()).bottomInputIsVisiable())
					hideBottomInput();
				return false;
			}
		});
		
		createGroupsGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
				// The adapter shows at most three cells, so position here is 0 to 2 and indexes
				// the front of the full list.
				UITool.openGroupView(context, me.getCreateGroups().get(position));
			}
		});
		joinGroupsGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
				UITool.openGroupView(context, me.getJoinGroups().get(position));
			}
		});
	}
	private void assignView(){
		
		// Unread badge: 0 hides it while keeping its space, 1 to 9 shows the digit, and 10 or more
		// shows "N". For example, 12 unread mails display "N".
		if(me.getUnread()==0)
			newMailCountTv.setVisibility(View.INVISIBLE);
		else if(me.getUnread()<=9){
			newMailCountTv.setVisibility(View.VISIBLE);
			newMailCountTv.setText(me.getUnread()+"");
		}else{
			newMailCountTv.setVisibility(View.VISIBLE);
			newMailCountTv.setText("N");
		}
		
		goldTv.setText("果币："+me.getCoin()+"个");
		leaveTv.setText("叶子："+me.getCent()+"片");
		subcribeCountTv.setText(me.getSubscribeCount()+"份订阅");
		topicCountTv.setText(me.getTopicCount()+"个话题");
		favCountTv.setText(me.getFavCount()+"条喜欢");
		
		// The sign-in icon is disabled once Util reports that the user has signed.
		if(Util.UserHadSigned())
		  signImgv.setEnabled(false);
		else
		  signImgv.setEnabled(true);
		// Only the type "senior" shows the badge and hides the apply entry. A null or any other
		// type shows the apply entry instead.
		if(me.getType()!=null && me.getType().equals("senior")){
			seriorImgv.setVisibility(View.VISIBLE);
			applySeniorView.setVisibility(View.GONE);
		}else{
			seriorImgv.setVisibility(View.GONE);
			applySeniorView.setVisibility(View.VISIBLE);
		}
		// A group section and its grid are hidden together when the list is empty.
		if(me.getCreateGroups().size()>0){
			createdGroupsView.setVisibility(View.VISIBLE);
			createGroupsGv.setVisibility(View.VISIBLE);
		}else{
			createdGroupsView.setVisibility(View.GONE);
			createGroupsGv.setVisibility(View.GONE);
		}
		if(me.getJoinGroups().size()>0){
			joinedGroupsView.setVisibility(View.VISIBLE);
			joinGroupsGv.setVisibility(View.VISIBLE);
		}else{
			joinedGroupsView.setVisibility(View.GONE);
			joinGroupsGv.setVisibility(View.GONE);
		}
		// A null signature shows a prompt inviting the user to tap and change it.
		if(me.getSignature()!=null)
		 signatureTv.setText(me.getSignature());
		else
		 signatureTv.setText("点击更改签名！");
		
		nameTv.setText(me.getName());
		
		// The view is tagged with the image key built from the same flag, id and info-update time
		// that are passed to the loader on the next line.
		headIconImgv.setTag(Util.assembleImgKey(IMG_FLAG.USER, me.getId(),me.getInfoUpdate()));
		ImageLoader.display(IMG_FLAG.USER, me.getId(),me.getInfoUpdate(), true, headIconImgv,false, 0, 0);

	}
	public static MeLoginedFg getInstance(){
		return fragment;
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_me_setting:
			UITool.startNewActivity(context, SettingAct.class,null);
			break;
		case R.id.imgv_me_mail:
			UITool.startNewActivity(context, MailsAct.class,null);
			break;
		case R.id.imgv_me_headIcon:
			UITool.showPicPhotoDialog(context);
			break;
		case R.id.imgv_me_sign:
			// Disabled before the request so repeated taps send nothing more. The SIGN handler
			// re-enables it only when the request itself fails.
			signImgv.setEnabled(false);
			HttpGetTask task=new HttpGetTask(WEB.SIGN_TASK_URL,mHandler,REQUEST_CODE.SIGN,true);
			task.execute();
			break;
		case R.id.rly_me_edit:
			UITool.startNewActivity(context, EditUserInfoAct.class,null);
			break;
		case R.id.tv_me_signature:
			showBottomInput();
			break;
		case R.id.lly_me_goldContainer:
			UITool.startNewActivity(context, GoldHistoryAct.class,null);
			break;
		case R.id.lly_me_leaveContainer:
			UITool.startNewActivity(context, LeaveHistoryActivity.class,null);
			break;
		case R.id.lly_me_applySenior:
			UITool.startNewActivity(context, ApplySeniorAct.class,null);
			break;
		case R.id.lly_me_subcribeContainer:
			UITool.startNewActivity(context, MySubscribedAct.class,null);
			break;
		case R.id.lly_me_topicContainer:
			UITool.startNewActivity(context, MyTopicAct.class,null);
			break;
		case R.id.lly_me_favContainer:
			
			UITool.startNewActivity(context, MyFavAct.class,null);
			break;
		case R.id.lly_me_createdGroups:
			// The created and joined sections open the same activity and are told apart by the
			// "type" extra.
			Bundle data=new Bundle();
			data.putString("title", "创建的小组");
			data.putString("type", "created");
			UITool.startNewActivity(context,TempJoinedGroupsAct.class, data);
			break;
		case R.id.lly_me_joinedGroups:
			Bundle data2=new Bundle();
			data2.putString("title", "加入的小组");
			data2.putString("type", "joined");
			UITool.startNewActivity(context,TempJoinedGroupsAct.class, data2);
			break;
		case R.id.btn_me_log_out://注销
			// Logging out goes through a confirmation dialog rather than acting immediately.
			showLogoutDialog();
			break;
		default:break;
		}
	}
    private void showBottomInput()
    {
    	// ADJUST_RESIZE applies while the input is open. hideBottomInput restores ADJUST_PAN.
    	getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    	((MainAct)getActivity()).showBottomInput(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				signature=((MainAct)getActivity()).getBottomInputContent();
				// matches tests the whole string, so an empty or whitespace-only entry such as "
				// " shows the empty-signature toast. A non-blank text outside the min..max length
				// range sends nothing and shows no message.
				if(!signature.matches("\\s*|\t|\r|\n")){
					if(signature.length()>=CONTENT_LENGTH_LIMIT.SIGNATURE_MIN_LENGTH && signature.length()<=CONTENT_LENGTH_LIMIT.SIGNATURE_MAX_LENGTH)
					{
			    	    if(!Util.containSensitiveWords(signature)){
			    		((MainAct)getActivity()).showChanging();
					    HttpUtil.editUserInfo(mHandler, null, null, signature);
			    	    }
			    	    else
			    	    {
			    	    // When sensitive words are found, no request is sent; a dialog lists the
			    	    // offending words instead.
			    	    List<String> words=Util.getSensitiveWordsInSentence(signature);
			    	    UITool.showSensitiveWordsDialog(context,words);
			    	    }
					}
				}
				else{
					UITool.showToast("签名不能为空");
				}
			}
		});
    }
    private void hideBottomInput(){
    	getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    	((MainAct)getActivity()).hideBottomInput();
    }
	
	@Override
    public void onHiddenChanged(boolean hidden)
	{
		// Each time the fragment becomes visible it syncs feedback, refetches the owner, redraws
		// at once from cached data, fetches extra info, and shows the coin and leaf introduction
		// only if Util says it has not been shown.
		if(!hidden){
			//同步开发反馈
			agent.sync();
			
			new OwnerAsynTask().execute();
			// This draws from the current cached data before the fetch finishes. OwnerAsynTask
			// calls assignView again on success.
			assignView();
			new HttpMeExtraInfoTask().execute();
			if(!Util.hadShownGoldAndLeaveFunction())
				UITool.showGoldAndLeaveFunction(context);
		}
		super.onHiddenChanged(hidden);
	}
	/**
	 * Used on logout. It reopens the group sections, re-enables sign-in and blanks the signature,
	 * but leaves the counts and name as they were.
	 */
	public void resetView(){
		createdGroupsView.setVisibility(View.VISIBLE);
		createGroupsGv.setVisibility(View.VISIBLE);
		joinedGroupsView.setVisibility(View.VISIBLE);
		joinGroupsGv.setVisibility(View.VISIBLE);
		signImgv.setEnabled(true);
		signatureTv.setText("");
		
		
	}
	@Override
	public void onResume()
	{
		// Refetches and redraws on every resume, the same as becoming visible in onHiddenChanged.
		new OwnerAsynTask().execute();
		assignView();
		MobclickAgent.onPageStart("已登录界面");
	    super.onResume();
	}
	
	@Override
	public void onDestroy()
	{
		// Pairs with the registration in onCreate.
		LocalBroadcastManager.getInstance(context).unregisterReceiver(uiReceiver);
		super.onDestroy();
	}

	/**
	 * The callback returns true for every message, including unknown codes. In each case arg1 == 1
	 * means obj holds the server's JSON string; otherwise obj holds an error message string.
	 */
	Handler mHandler=new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
			case REQUEST_CODE.SIGN:
				if(msg.arg1==1){
					OperationMsg oMsg=JsonParser.parseOperationMsgJson((String)msg.obj);//将服务器端返回的Json数据解析成OperationMsg对象
					if(oMsg!=null)
					{
					 UITool.showToast(oMsg.getMsg());//显示服务器端返回的msg
					 // The user is marked as signed whenever a parsed reply arrives, whether or
					 // not the status is success. The icon stays disabled either way, and only a
					 // success refetches the owner.
					 Util.setSigned();//设置签到状态
					 if(oMsg.getStatus()==RESPONSE.STATUS_SUCCESS){
					    signImgv.setEnabled(false);
					   new OwnerAsynTask().execute();
					 }
					 else{
						signImgv.setEnabled(false);
					 }
					}
				}else{
					// Failure before any parsed reply re-enables the icon so the user can retry.
					signImgv.setEnabled(true);
					UITool.showToast((String) msg.obj);
				}
				break;
			case REQUEST_CODE.EDIT_USER://修改签名
				// Detached meanwhile (the user left): the change itself stands.
				if (getActivity() == null) break;
				((MainAct)getActivity()).hideChanging();
		    	// Every outcome below hides the input and clears signature. Only a success status
		    	// copies the text into signatureTv.
		    	if(msg.arg1==1)
		    	{
		    		OperationMsg oMsg=JsonParser.parseOperationMsgJson((String)msg.obj);
		    		if(oMsg!=null)
		    		{
		    			UITool.showToast(oMsg.getMsg());
		    			if(oMsg.getStatus()==RESPONSE.STATUS_SUCCESS){
		    				signatureTv.setText(signature);
		    				hideBottomInput();
		    				signature=null;
		    				
		    			}
		    			else{
		    				hideBottomInput();
		    				signature=null;
		    				
		    			}
		    		}else{
		    			hideBottomInput();
	    				signature=null;
		    		}
		    	}
		    	else{
		    		UITool.showToast((String) msg.obj);
		    		// This message triggers the logout button's click, which opens the
		    		// confirmation dialog and does not log out directly.
		    		if(((String)msg.obj).equals("该账号已在其他地方登陆")){
	    				logoutBtn.performClick();
	    			}
		    		hideBottomInput();
    				signature=null;
		    	}
				break;
			// The receiver already put a rounded preview in place. Non-success outcomes reload the
			// stored avatar over that preview.
			case REQUEST_CODE.UPDATE_USER_AVATAR://修改头像
		    	if(msg.arg1==1)
		    	{
		    		OperationMsg oMsg=JsonParser.parseOperationMsgJson((String)msg.obj);
		    		if(oMsg!=null)
		    		{
		    			UITool.showToast(oMsg.getMsg());
		    			if(oMsg.getStatus()==RESPONSE.STATUS_SUCCESS){
		    				//从服务器重新得到个人信息
		    				new OwnerAsynTask().execute();
		    				
		    			}else{
		    				ImageLoader.display(IMG_FLAG.USER, me.getId(),me.getInfoUpdate(), true, headIconImgv,false, 0, 0);
		    			}
		    		}
		    	}else{
		    		
		    		// This message sends the user straight back to login, with no dialog.
		    		if(((String)msg.obj).equals("该账号已在其他地方登陆"))
			    		UITool.backToLogin(context);
		    		UITool.showToast((String) msg.obj);
		    		ImageLoader.display(IMG_FLAG.USER, me.getId(),me.getInfoUpdate(), true, headIconImgv,false, 0, 0);
		    	}
				break;
			}
			return true;
		}
	} 
		);
	/**
	 * Fetches owner JSON off the main thread. onPostExecute then updates views on the main thread.
	 */
	class OwnerAsynTask extends AsyncTask<Void,Void,String>{
		/**
		 * The task is kept as a field so that its failure reason can be read in onPostExecute.
		 */
		private HttpGetTask task=new HttpGetTask();
		@Override
		protected String doInBackground(Void... params) {
					String url=WEB.OWNER_URL;
					String result=task.loadString(url, true);
					return result;
		}
		@Override
		protected void onPostExecute(String result) 
		{
			if(result!=null){
				// A false parse result leaves the screen unchanged.
				if(JsonParser.parseOwnerJson(result)){
					assignView();
					// This repeats assignView's visibility rules and adds notifyDataSetChanged, so
					// the grids redraw from their lists.
					if(me.getCreateGroups().isEmpty())
					{
						createGroupsGv.setVisibility(View.GONE);
						createdGroupsView.setVisibility(View.GONE);
					}else
					{
						createGroupsGv.setVisibility(View.VISIBLE);
						createdGroupsView.setVisibility(View.VISIBLE);
						mCreateGroupsAdp.notifyDataSetChanged();
					}
					if(me.getJoinGroups().isEmpty())
					{
						joinedGroupsView.setVisibility(View.GONE);
						joinGroupsGv.setVisibility(View.GONE);
					}else
					{
						joinedGroupsView.setVisibility(View.VISIBLE);
						joinGroupsGv.setVisibility(View.VISIBLE);
						mJoinGroupsAdp.notifyDataSetChanged();
					}		
				}
			}else{
			  // Only the logged-elsewhere reason triggers a local logout. Any other failure is
			  // ignored silently.
			  if(task.getTaskFailReason().equals("该账号已在其他地方登陆")){
				  UITool.showToast("该账号已在其他地方登陆");
				  AppContext.getInstance().setLogin(false);
				  AppContext.getInstance().getOwner().clearInfo();
				  resetView();
				  sv.scrollTo(0, 0);
				  LoginFg.AUTO_LOGIN=false;//防止切换到登陆界面立即自动登陆
				  // Detached meanwhile (the user left): the next host starts logged out.
				  if (getActivity() == null) return;
				  ((MainAct)getActivity()).switchLoginStatus();
			  }
			}

		}
	}
	class MUIReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only ACTION_UPDATE_UI is handled; any other action is ignored.
			switch(intent.getAction()){
			case ACTION_UPDATE_UI:
				// Type 1 expects a "photo" Bitmap. It shows a rounded preview at once and uploads
				// it with mHandler as the reply handler. Type 2 refetches both owner and extra
				// info.
				int type=intent.getExtras().getInt("type");
				switch(type)
				{
				case 1://上传头像
					Bitmap headIcon=intent.getExtras().getParcelable("photo");
					headIconImgv.setImageBitmap(Util.toRoundBitmap(headIcon));
					HttpUtil.updateAvatar(headIcon, mHandler);
					break;
				case 2://用户其他信息发生变化
					//显示用户本身信息的Task
					new OwnerAsynTask().execute();
					//显示用户其他信息的Task
					new HttpMeExtraInfoTask().execute();
					break;
				}
				break;
			}
		}
	}
	
	class GroupsAdp extends BaseAdapter{
		List<Group> mList=new ArrayList<Group>();
		public GroupsAdp(List<Group> list){
			this.mList=list;
		}

		@Override
		public int getCount() {
			// Caps the grid at three cells: 5 groups show 3, and 2 groups show 2.
			return mList.size()<=3?mList.size():3;
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is inflated on every call; convertView is not reused.
			View view=LayoutInflater.from(context).inflate(R.layout.item_simple_group, null);
			ImageView groupHeadIconImgv=(ImageView) view.findViewById(R.id.imgv_simple_group_headIcon);
			// As with the avatar, the view is tagged with the group image key before the loader is
			// called.
			groupHeadIconImgv.setTag(Util.assembleImgKey(IMG_FLAG.GROUP,
					mList.get(position).getId(), mList.get(position).getUpdateTime()));
			ImageLoader.display(IMG_FLAG.GROUP, mList.get(position).getId(), mList.get(position).getUpdateTime(),
					true, groupHeadIconImgv, false, 0, 0);
			TextView groupNameTv=(TextView) view.findViewById(R.id.tv_simple_group_name);
			groupNameTv.setText(mList.get(position).getName());
			
			return view;
		}
		
	}
	/**
	 * Created at field initialization, so it already exists when onCreate registers it.
	 */
	MUIReceiver uiReceiver=new MUIReceiver();

    private void showLogoutDialog()
    {
    	// The dialog is shown first and then given the cp_logout layout, and the button lookups
    	// below depend on that layout being in place.
    	final AlertDialog dialog=new AlertDialog.Builder(context).create();
    	dialog.show();
    	dialog.setContentView(R.layout.cp_logout);
    	dialog.findViewById(R.id.btn_logout_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
    	dialog.findViewById(R.id.btn_logout_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming marks the app logged out, sets LoginFg.logout, resets the views,
				// clears both the owner object and the info Util stores, scrolls to the top, and
				// returns to login.
				AppContext.getInstance().setLogin(false);
				LoginFg.logout=true;
			    resetView();
			    AppContext.getInstance().getOwner().clearInfo();
			    Util.clearMeInfo();
			    Util.delSinfo();
				sv.scrollTo(0, 0);
				UITool.backToLogin(context);
				dialog.dismiss();
			}
		});
    }

    @Override
    public void onPause() {
    	super.onPause();
    		// Pairs with onPageStart in onResume, so page timing covers the span between resume
    		// and pause.
    		MobclickAgent.onPageEnd("已登录界面");
    }
}
