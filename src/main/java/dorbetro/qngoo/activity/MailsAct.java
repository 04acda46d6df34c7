package dorbetro.qngoo.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import dorbetro.qngoo.R;
import dorbetro.qngoo.bean.Group;
import dorbetro.qngoo.bean.MessageChapter;
import dorbetro.qngoo.bean.MessageReply;
import dorbetro.qngoo.bean.Topic;
import dorbetro.qngoo.bean.UserMessage;
import dorbetro.qngoo.constant.COMMON.IMG_FLAG;
import dorbetro.qngoo.constant.WEB;
import dorbetro.qngoo.constant.WEB.REQUEST_CODE;
import dorbetro.qngoo.util.AppContext;
import dorbetro.qngoo.util.HttpGetTask;
import dorbetro.qngoo.util.ImageLoader;
import dorbetro.qngoo.util.JsonParser;
import dorbetro.qngoo.util.UITool;
import dorbetro.qngoo.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MailsAct extends Activity{

	PullToRefreshListView mPullToRefreshListView;
	ListView listV;
	Button retBtn;
	ProgressBar loadingPgb;
	List<UserMessage> mailList = new ArrayList<UserMessage>();
	List<Integer> unReadList = new ArrayList<Integer>();
	MailsAdp adp = new MailsAdp();
	Activity context = this;
	boolean read = false;
	
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case REQUEST_CODE.INVAILD_MESSAGE:
				if (msg.arg1!=1) {
					UITool.showToast((String) msg.obj);
				}
				break;

			default:
				break;
			}
			return true;
		}
	});
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_mails);
		initData();
		initView();
		new MailsAsyncTask().execute(WEB.NOTIFICATION_URL,0);	
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		mailList.clear();
		//获取缓存数据，如果不是空的话就先解析缓存数据
		String data = Util.getCacheMsg();
		if (data!=null) {
			List<UserMessage> list = parseMsgList(data);
			if (list!=null) {
				setAllMsgRead(list);
				mailList.addAll(list);
			}
		}
	}
	
	/**将列表中的消息全部置为已读
	 * @param list
	 */
	private void setAllMsgRead(List<UserMessage> list) {
		for (UserMessage userMessage : list) {
			userMessage.setUnread(false);
		}
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		retBtn = (Button) findViewById(R.id.btn_mails_return);
		loadingPgb = (ProgressBar) findViewById(R.id.pgb_mails_loading);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_mails_mails);
		//处理一下首次广告
		if (AppContext.getInstance().isFirstAd()) {
			AppContext.getInstance().setFirstAd(false);
		}
		listV = mPullToRefreshListView.getRefreshableView();
		retBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.finish();
			}
		});
		listV.setAdapter(adp);
		listV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				position = position - listV.getHeaderViewsCount();
				hadRead(mailList.get(position).getId());
				if (mailList.get(position).getType()==1||mailList.get(position).getType()==2) {
					view.findViewById(R.id.imgv_item_letter_unread).setVisibility(ImageView.INVISIBLE);
					switch (mailList.get(position).getType()) {
					case 1:
						mailList.get(position).setUnread(false);
						Bundle data = new Bundle();
						data.putSerializable("TOPIC", mailList.get(position).getTopic());
						UITool.startNewActivity(context, TopicAct.class, data);
						break;
					case 2:
						mailList.get(position).setUnread(false);
						Bundle data1 = new Bundle();
						Group column = new Group();
						column.setCreator(mailList.get(position).getChapater().getUser());
						data1.putSerializable("CHAPATER", mailList.get(position).getChapater().convertToChapter());
						data1.putSerializable("GROUP", column);
						UITool.startNewActivity(context, ChapterAct.class, data1);
						break;

					default:
						break;
					}
				}else {
					view.findViewById(R.id.imgv_item_message_letter_unread).setVisibility(ImageView.INVISIBLE);
				}
			}
		});
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(context,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				 refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				 String url = WEB.NOTIFICATION_URL;
				 new MailsAsyncTask().execute(url,0);	
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(context,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				String url = WEB.NOTIFICATION_URL + "?start=" + mailList.size();
				new MailsAsyncTask().execute(url,mailList.size());
			}
		});
	}
	/**在邮件列表中找出匹配ID的邮件，置为已读
	 * @param id
	 */
	private void hadRead(int id) {
		for (UserMessage msg : mailList) {
			if(msg.getId()==id){
				msg.setUnread(false);
				break;
			}
		}
	}
	
	/**加载并解析消息列表
	 */
	class MailsAsyncTask extends AsyncTask<Object, Void, List<UserMessage>>{
		HttpGetTask task = new HttpGetTask();
		int start = 0;//只有<=0的情况才清空
		boolean clean = false;
		List<UserMessage> known;//后台线程比对用的列表副本
		@Override
		protected void onPreExecute() {
			showLoadingPgb();
			known = new ArrayList<UserMessage>(mailList);
			//将当前列表中的消息全部置为已读
			setAllMsgRead(mailList);
			adp.notifyDataSetChanged();
			super.onPreExecute();
		}
		@Override
		protected List<UserMessage> doInBackground(Object... params) {
			String url = (String) params[0];
			start = (Integer) params[1];
			clean = start>0 ? false:true;
			String result = task.loadString(url, true);
			//解析json
			List<UserMessage> list = parseMsgList(result);
			if (result!=null) {
				if (clean) {
					Util.saveMsg(result);//本地化消息
				}
			}
			return pickUnreadMsg(list);
		}
		
		/**取出未读消息并置标志
		 * @param list
		 * @return
		 */
		private List<UserMessage> pickUnreadMsg(List<UserMessage> list) {
			if (list!=null) {
				for (UserMessage mail : list) {
					if (mailHasRead(mail.getId())) {//已读，不作处理
						mail.setUnread(false);
					}else {//未读处理
						mail.setUnread(true);
					}
				}
			}else {
				list = null;
			}
			return list;
		}
		
		/**
		 * @param id
		 * @return  邮件是否已读
		 */
		private boolean mailHasRead(int id) {
			for (UserMessage mail : known) {
				if(mail.getId()==id){
					return true;
				}
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(List<UserMessage> result) {
			hideLoadingPgb();
			mPullToRefreshListView.onRefreshComplete();
			if (result!=null) {
				AppContext.getInstance().getOwner().setUnread(0);
				if (!read) {
					HttpGetTask task = new HttpGetTask(WEB.INVAILD_MAILS, handler, REQUEST_CODE.INVAILD_MESSAGE, true);
					task.execute();
					read = true;
				}
				if (clean) {
					mailList.clear();
				}
				mailList.addAll(result);
				adp.notifyDataSetChanged();
			}else {
				if ( task.taskStatus == 1) {
					UITool.showToast("没有更多了");
				}else {
					UITool.showToast(task.getTaskFailReason());
				}
			}
			
		}
	}
	
	/**如果json不合法或没有消息返回null，否则返回解析后的对象
	 * @param result
	 * @return
	 */
	public List<UserMessage> parseMsgList(String result) {
			try {
				if (JsonParser.jsonIsAvailable(result)) {
					List<UserMessage> mails = new ArrayList<UserMessage>();
					JSONArray ja = new JSONArray(result);
					for (int i = 0; i < ja.length(); i++) {
							JSONObject jo = ja.getJSONObject(i);
							UserMessage mail = new UserMessage();
							int type = jo.getInt("Type");
							mail.setId(jo.getInt("ID"));
							mail.setType(type);
							mail.setTitle(jo.getString("Title"));
							mail.setStatus(jo.getInt("Status"));
							mail.setDesc(jo.isNull("Description") ? null: jo.getString("Description"));
							
							switch (type) {
							case 1:
								//解析帖子信息
								Topic topic = JsonParser.parseTopicJson(jo.get("Topic").toString());
								if (topic!=null) {
									Group group = new Group();
									group.setId(topic.getGroupID());
									group.setName(mail.getTitle().split(" › ")[0]);
									topic.setGroup(group);
									mail.setTopic(topic);
								}
								//解析回复信息
								MessageReply reply = parseReply(jo.get("Reply").toString());
								mail.setReply(reply);
								break;
							case 2:
								//解析章节消息
								MessageChapter chapter = parseChater(jo.get("Chapter").toString());
								if (chapter!=null) {
									mail.setChapater(chapter);
								}
								//解析回复信息
								MessageReply reply1 = parseReply(jo.get("Comment").toString());
								mail.setReply(reply1);
								break;

							default:
								break;
							}
							mails.add(mail);
					}
					if (mails.size()>0) {
						return mails;
					}
				}else{
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		
	}
	
	/**解析消息中的章节
	 * @param object
	 * @return
	 */
	private MessageChapter parseChater(String object) {
		MessageChapter chapter = new MessageChapter();
		try {
			if (JsonParser.jsonIsAvailable(object)) {
				JSONObject jo = new JSONObject(object);
				chapter.setId(jo.getInt("ID"));
				chapter.setCreateTime(jo.getInt("CreateTime"));
				chapter.setTitle(jo.getString("Title"));
				chapter.setCommennt(jo.getInt("Comment"));
				chapter.setImg(jo.getInt("Image"));
				//解析user
				chapter.setUser(JsonParser.parseUserJson(jo.get("User").toString()));
				return chapter;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**消息中的回复信息
	 * @param object
	 * @return
	 */
	private MessageReply parseReply(String object) {
		if (JsonParser.jsonIsAvailable(object)) {
			try {
				JSONObject jo = new JSONObject(object);
				MessageReply reply = new MessageReply();
				reply.setContent(jo.getString("Content"));
				reply.setCreateTime(jo.getInt("CreateTime"));
				reply.setUser(JsonParser.parseUserJson(jo.get("User").toString()));
				return reply;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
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
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void hideLoadingPgb() {
		if (loadingPgb.getVisibility() == View.VISIBLE) {
			loadingPgb.setVisibility(ProgressBar.GONE);
		}
	}

	private void showLoadingPgb() {
		loadingPgb.setVisibility(ProgressBar.VISIBLE);
	}
	
	class MailsAdp extends BaseAdapter{

		@Override
		public int getCount() {
			return mailList.size();
		}

		@Override
		public Object getItem(int position) {
			return mailList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view=null;
			//判断view缓存
			if (convertView!=null) {
				switch (mailList.get(position).getType()) {
				case 0:
					if ((Integer)convertView.getTag()==0) {
						TextView title = (TextView) convertView.findViewById(R.id.tv_item_message_letter_title);
						TextView desc = (TextView) convertView.findViewById(R.id.tv_item_message_letter_desc);
						ImageView unReadImgv = (ImageView) convertView.findViewById(R.id.imgv_item_message_letter_unread);
						title.setText(mailList.get(position).getTitle());
						desc.setText(mailList.get(position).getDesc());
						if (mailList.get(position).isUnread()) {
							unReadImgv.setVisibility(ImageView.VISIBLE);
						}else {
							unReadImgv.setVisibility(ImageView.INVISIBLE);
						}
						return convertView;
					}
					break;
				case 1:
					if ((Integer)convertView.getTag()==1) {
						TextView title = (TextView) convertView.findViewById(R.id.tv_item_letter_title);
						TextView content = (TextView) convertView.findViewById(R.id.tv_item_letter_content);
						TextView user = (TextView) convertView.findViewById(R.id.tv_item_letter_name);
						ImageView unReadImgv = (ImageView) convertView.findViewById(R.id.imgv_item_letter_unread);
						title.setText(mailList.get(position).getTitle());
						content.setText(mailList.get(position).getReply().getContent());
						user.setText(mailList.get(position).getReply().getUser().getName());
						if (mailList.get(position).isUnread()) {
							unReadImgv.setVisibility(ImageView.VISIBLE);
						}else {
							unReadImgv.setVisibility(ImageView.INVISIBLE);
						}
						ImageView headIcon = (ImageView) convertView.findViewById(R.id.imgv_item_letter_headIcon);
						headIcon.setImageBitmap(ImageLoader.getUserIconPic());
						headIcon.setTag(Util.assembleImgKey(IMG_FLAG.USER, mailList.get(position).getReply().getUser().getId(), mailList.get(position).getReply().getUser().getUpdateInfo()));
						ImageLoader.display(IMG_FLAG.USER, mailList.get(position).getReply().getUser().getId(), mailList.get(position).getReply().getUser().getUpdateInfo(), true, headIcon, false, 0, 0);
						return convertView;
					}
					break;
				case 2:
					if ((Integer)convertView.getTag()==2) {
						TextView title = (TextView) convertView.findViewById(R.id.tv_item_letter_title);
						TextView content = (TextView) convertView.findViewById(R.id.tv_item_letter_content);
						TextView user = (TextView) convertView.findViewById(R.id.tv_item_letter_name);
						ImageView unReadImgv = (ImageView) convertView.findViewById(R.id.imgv_item_letter_unread);
						title.setText(mailList.get(position).getTitle());
						content.setText(mailList.get(position).getReply().getContent());
						user.setText(mailList.get(position).getReply().getUser().getName());
						ImageView headIcon = (ImageView) convertView.findViewById(R.id.imgv_item_letter_headIcon);
						headIcon.setImageBitmap(ImageLoader.getUserIconPic());
						headIcon.setTag(Util.assembleImgKey(IMG_FLAG.USER, mailList.get(position).getReply().getUser().getId(), mailList.get(position).getReply().getUser().getUpdateInfo()));
						ImageLoader.display(IMG_FLAG.USER, mailList.get(position).getReply().getUser().getId(), mailList.get(position).getReply().getUser().getUpdateInfo(), true, headIcon, false, 0, 0);
						if (mailList.get(position).isUnread()) {
							unReadImgv.setVisibility(ImageView.VISIBLE);
						}else {
							unReadImgv.setVisibility(ImageView.INVISIBLE);
						}
						return convertView;
					}
					break;

				default:
					break;
				}
				
			}
			switch (mailList.get(position).getType()) {
			case 0:
				view = MailsAct.this.getLayoutInflater().inflate(R.layout.item_message_letter, null);
				TextView title = (TextView) view.findViewById(R.id.tv_item_message_letter_title);
				TextView desc = (TextView) view.findViewById(R.id.tv_item_message_letter_desc);
				ImageView unReadImgv = (ImageView) view.findViewById(R.id.imgv_item_message_letter_unread);
				title.setText(mailList.get(position).getTitle());
				desc.setText(mailList.get(position).getDesc());
				view.setTag(0);
				if (mailList.get(position).isUnread()) {
					unReadImgv.setVisibility(ImageView.VISIBLE);
				}else {
					unReadImgv.setVisibility(ImageView.INVISIBLE);
				}
				break;
			case 1:
				view = MailsAct.this.getLayoutInflater().inflate(R.layout.item_reply_letter, null);
				TextView title1 = (TextView) view.findViewById(R.id.tv_item_letter_title);
				TextView content1 = (TextView) view.findViewById(R.id.tv_item_letter_content);
				TextView user1 = (TextView) view.findViewById(R.id.tv_item_letter_name);
				ImageView unReadImgv1 = (ImageView) view.findViewById(R.id.imgv_item_letter_unread);
				title1.setText(mailList.get(position).getTitle());
				content1.setText(mailList.get(position).getReply().getContent());
				user1.setText(mailList.get(position).getReply().getUser().getName());
				ImageView headIcon1 = (ImageView) view.findViewById(R.id.imgv_item_letter_headIcon);
				headIcon1.setTag(Util.assembleImgKey(IMG_FLAG.USER, mailList.get(position).getReply().getUser().getId(), mailList.get(position).getReply().getUser().getUpdateInfo()));
				ImageLoader.display(IMG_FLAG.USER, mailList.get(position).getReply().getUser().getId(), mailList.get(position).getReply().getUser().getUpdateInfo(), true, headIcon1, false, 0, 0);
				view.setTag(1);
				unReadImgv1.setVisibility(mailList.get(position).isUnread() ? ImageView.VISIBLE : ImageView.INVISIBLE);
				break;
			case 2:
				view = MailsAct.this.getLayoutInflater().inflate(R.layout.item_reply_letter, null);
				TextView title2 = (TextView) view.findViewById(R.id.tv_item_letter_title);
				TextView content2 = (TextView) view.findViewById(R.id.tv_item_letter_content);
				TextView user2 = (TextView) view.findViewById(R.id.tv_item_letter_name);
				ImageView unReadImgv2 = (ImageView) view.findViewById(R.id.imgv_item_letter_unread);
				title2.setText(mailList.get(position).getTitle());
				content2.setText(mailList.get(position).getReply().getContent());
				user2.setText(mailList.get(position).getReply().getUser().getName());
				ImageView headIcon2 = (ImageView) view.findViewById(R.id.imgv_item_letter_headIcon);
				headIcon2.setTag(Util.assembleImgKey(IMG_FLAG.USER, mailList.get(position).getReply().getUser().getId(), mailList.get(position).getReply().getUser().getUpdateInfo()));
				ImageLoader.display(IMG_FLAG.USER, mailList.get(position).getReply().getUser().getId(), mailList.get(position).getReply().getUser().getUpdateInfo(), true, headIcon2, false, 0, 0);
				view.setTag(2);
				if (mailList.get(position).isUnread()) {
					unReadImgv2.setVisibility(ImageView.VISIBLE);
				}else {
					unReadImgv2.setVisibility(ImageView.INVISIBLE);
				}
				break;

			default:
				break;
			}
			return view;
		}
	}
}
