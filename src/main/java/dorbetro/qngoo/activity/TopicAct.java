/*
 * Shows a topic as a header row inside a pull-to-refresh comment list, and lets the user comment,
 * reply, favorite, join the group, delete and report. onCreate keeps a fixed order: readExtras
 * sets the item, initData fills content and commentsList from the local cache, the views are built
 * and the header filled, and CommentsAsyncTask downloads the body and first page, which replaces
 * the cached list and is recached. Every write goes through HttpUtil with mHandler, which
 * re-enables the controls, shows the server's message and calls onSuccess with the request code.
 * The package-private hooks are what ChapterAct overrides.
 */
package dorbetro.qngoo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import dorbetro.qngoo.R;
import dorbetro.qngoo.bean.Comment;
import dorbetro.qngoo.bean.OperationMsg;
import dorbetro.qngoo.bean.Topic;
import dorbetro.qngoo.bean.TopicComments;
import dorbetro.qngoo.bean.User;
import dorbetro.qngoo.constant.COMMON.IMG_FLAG;
import dorbetro.qngoo.constant.WEB;
import dorbetro.qngoo.constant.WEB.REQUEST_CODE;
import dorbetro.qngoo.constant.WEB.RESPONSE;
import dorbetro.qngoo.util.AppContext;
import dorbetro.qngoo.util.DBOperator;
import dorbetro.qngoo.util.HttpGetTask;
import dorbetro.qngoo.util.HttpUtil;
import dorbetro.qngoo.util.ImageLoader;
import dorbetro.qngoo.util.JsonParser;
import dorbetro.qngoo.util.UITool;
import dorbetro.qngoo.util.Util;
import dorbetro.qngoo.viewHolder.CommentViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题界面：话题、图片、作者、正文及评论；评论、回复、收藏、删除、举报、加入小组。ChapterAct继承它，改写读取、地址、缓存、头部和操作
 */
public class TopicAct extends Activity {

	Button backBtn, reportBtn, deleteBtn, joinGroupBtn, sendBtn;
	TextView titleTv, topicTitleTv, nameTv, userTypeTv, timeTv, contentTv, favNumTv;
	ImageView headIconImgv, picImgv;
	CheckBox favCb;
	EditText commentEt;
	ProgressBar loadingPgb, sendPgb;
	View commentContainer;
	PullToRefreshListView mPullToRefreshListView;
	ListView commentsLv;

	Topic topic;
	/**
	 * 不是小组成员也可评论（从我的话题、某用户的话题进入时为true）
	 */
	boolean commentable;
	/**
	 * 正文，先取缓存，下载后更新
	 */
	String content;
	/**
	 * 回复对象的用户id，0表示直接评论话题
	 */
	int replyTo = 0;
	/**
	 * 正在发送的评论，发送成功后加入评论列表
	 */
	String sendingComment;
	/**
	 * Shared by reference with commentsAdp and filled by initData, CommentsAsyncTask and
	 * commentSent; any change needs notifyDataSetChanged to show.
	 */
	List<Comment> commentsList = new ArrayList<Comment>();
	Activity context = this;
	/**
	 * Built at field initialization, before onCreate; it only keeps the list and the activity and
	 * inflates rows later.
	 */
	CommentsAdp commentsAdp = new CommentsAdp(commentsList, context);
	MainListner mainListner = new MainListner();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run first: initData and every later hook read the item it sets.
		readExtras(getIntent());
		// Runs before initView so the cached list is already in place when the adapter is
		// attached, and the cached body when the header is filled.
		initData();
		setContentView(R.layout.act_topic);
		initView();
		assignTopicInfoView();
		// Offset 0 makes the task clear the cached list and recache the fresh page.
		new CommentsAsyncTask().execute(itemUrl(), 0);
	}

	void readExtras(Intent it) {
		topic = (Topic) it.getExtras().getSerializable("TOPIC");
		commentable = it.getBooleanExtra("commentable", false);
		// Only a fallback; initData overwrites it when a cache entry exists.
		content = topic.getContent();
	}

	/**
	 * GET /topic/{id}: the body and the comments
	 */
	String itemUrl() {
		return WEB.TOPIC_URL + "/" + topic.getId();
	}

	TopicComments cachedComments() {
		return DBOperator.getTopicComments(topic.getId());
	}

	void cacheComments() {
		DBOperator.addToipcComments(topic.getId(), content, commentsList);
	}

	/**
	 * 先显示缓存的正文和评论
	 */
	private void initData() {
		TopicComments tc = cachedComments();
		if (tc != null) {
			content = tc.getContent();
			commentsList.addAll(tc.getCommentsList());
		}
	}

	private void initView() {
		backBtn = (Button) findViewById(R.id.btn_topic_return);
		reportBtn = (Button) findViewById(R.id.btn_topic_report);
		deleteBtn = (Button) findViewById(R.id.btn_topic_deleteTopic);
		joinGroupBtn = (Button) findViewById(R.id.btn_topic_joinGroup);
		sendBtn = (Button) findViewById(R.id.btn_topic_send);
		titleTv = (TextView) findViewById(R.id.tv_topic_title);
		commentEt = (EditText) findViewById(R.id.et_topic_comment);
		loadingPgb = (ProgressBar) findViewById(R.id.pgb_topic_loading);
		sendPgb = (ProgressBar) findViewById(R.id.pgb_topic_send);
		commentContainer = findViewById(R.id.rly_topic_commentContainer);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_topic_comments);
		commentsLv = mPullToRefreshListView.getRefreshableView();

		View infoView = View.inflate(context, R.layout.cp_topic_info, null);
		topicTitleTv = (TextView) infoView.findViewById(R.id.tv_topic_info_title);
		nameTv = (TextView) infoView.findViewById(R.id.tv_topic_info_name);
		userTypeTv = (TextView) infoView.findViewById(R.id.tv_topic_info_userType);
		timeTv = (TextView) infoView.findViewById(R.id.tv_topic_info_time);
		contentTv = (TextView) infoView.findViewById(R.id.tv_topic_info_content);
		favNumTv = (TextView) infoView.findViewById(R.id.tv_topic_info_favNum);
		headIconImgv = (ImageView) infoView.findViewById(R.id.imgv_topic_info_headIcon);
		picImgv = (ImageView) infoView.findViewById(R.id.imgv_topic_info_pic);
		favCb = (CheckBox) infoView.findViewById(R.id.cb_topic_info_fav);
		// The header is added before setAdapter, which older ListView versions require, so it sits
		// above the comments.
		commentsLv.addHeaderView(infoView);
		commentsLv.setAdapter(commentsAdp);

		backBtn.setOnClickListener(mainListner);
		reportBtn.setOnClickListener(mainListner);
		deleteBtn.setOnClickListener(mainListner);
		joinGroupBtn.setOnClickListener(mainListner);
		sendBtn.setOnClickListener(mainListner);
		favCb.setOnClickListener(mainListner);
		contentTv.setOnClickListener(mainListner);

		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				new CommentsAsyncTask().execute(itemUrl(), 0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The offset is the number of comments already held, e.g. "?start=20".
				String url = itemUrl() + "?start=" + commentsList.size();
				// The same offset goes as the task parameter; a positive one means append rather
				// than replace.
				new CommentsAsyncTask().execute(url, commentsList.size());
			}
		});

		commentsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 点击评论，回复该评论的用户
				int location = position - commentsLv.getHeaderViewsCount();
				// A reply is only set up while the comment bar is shown, so a non-member who sees
				// the join button cannot start one.
				if (location >= 0 && location < commentsList.size() && commentContainer.isShown()) {
					replyTo = commentsList.get(location).getUser().getId();
					commentEt.setHint("回复" + commentsList.get(location).getUser().getName() + "：");
					commentEt.requestFocus();
					UITool.showSoftInput(commentEt);
				}
			}
		});
	}

	void assignTopicInfoView() {
		assignInfoView(topic.getGroup() == null ? "" : topic.getGroup().getName(), topic.getTopic(),
				topic.getCreateTime(), topic.getCreator(), topic.getUserID(), topic.getImg() == 1 ? IMG_FLAG.TOPIC : 0, topic.getId());
		UITool.displayTextViewNum(favNumTv, topic.getFavNum(), false, false);
	}

	/**
	 * 头部：标题栏、标题、正文、时间、作者；picType为图片的类型（话题6、章节8），0表示没有图片
	 */
	void assignInfoView(String bar, String title, int createTime, User author, int authorID, int picType, int picID) {
		titleTv.setText(bar);
		topicTitleTv.setText(title);
		contentTv.setText(content);
		timeTv.setText(Util.switchToTimeString(createTime));
		// A null author leaves the name, badge and avatar at their layout defaults.
		if (author != null) {
			nameTv.setText(author.getName());
			userTypeTv.setVisibility("senior".equals(author.getType()) ? View.VISIBLE : View.GONE);
			ImageLoader.display(IMG_FLAG.USER, authorID, author.getUpdateInfo(), true, headIconImgv, false, 0, 0);
		}
		// picImgv is only shown here and never hidden again, so without a picture the layout's
		// default applies.
		if (picType != 0) {
			picImgv.setVisibility(View.VISIBLE);
			ImageLoader.display(picType, picID, 0, false, picImgv, false, 0, 0);
		}
	}

	/**
	 * Logged in and neither a member nor the creator of the topic's group (and not commentable)
	 * shows the join button instead of the comment bar. The author or the group's creator sees
	 * the delete button.
	 */
	void adjustViewWithLogined() {
		boolean login = AppContext.getInstance().isLogin();
		AppContext.Me owner = AppContext.getInstance().getOwner();
		int groupID = topic.getGroupID();
		// Not being logged in counts as member, so the comment bar shows and commentIsValid later
		// reports the missing login; a topic without a group also counts.
		boolean member = !login || commentable || topic.getGroup() == null
				|| owner.HadJoinedGroup(groupID) || owner.HadCreatedGroup(groupID);
		joinGroupBtn.setVisibility(member ? View.GONE : View.VISIBLE);
		commentContainer.setVisibility(member ? View.VISIBLE : View.GONE);
		boolean mine = login && (owner.getId() == topic.getUserID() || owner.HadCreatedGroup(groupID));
		deleteBtn.setVisibility(mine ? View.VISIBLE : View.GONE);
		// Re-syncs the checkbox with the owner's stored favorites; the fav click and the store and
		// unstore successes rely on this.
		favCb.setChecked(login && owner.topicBeenStored(topic.getId()));
	}

	/**
	 * Called after a successful send, so a reply target does not carry over to the next comment.
	 */
	private void resetReply() {
		replyTo = 0;
		commentEt.setText("");
		commentEt.setHint("说点什么");
	}

	/**
	 * 检查评论：需登录、不能为空、不含敏感词
	 */
	static boolean commentIsValid(Activity context, String comment) {
		if (!AppContext.getInstance().isLogin()) {
			UITool.showToast("未登录！");
		} else if (comment.trim().length() == 0) {
			UITool.showToast("评论内容不能为空");
		} else if (Util.containSensitiveWords(comment)) {
			UITool.showSensitiveWordsDialog(context, Util.getSensitiveWordsInSentence(comment));
		} else {
			return true;
		}
		return false;
	}

	/**
	 * 删除确认对话框，确定后删除
	 */
	private void showDeleteDialog() {
		// The custom layout is set after show(), and both buttons are then looked up inside it.
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		dialog.setContentView(R.layout.cp_delete_topic_tip);
		dialog.findViewById(R.id.btn_delete_topic_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.btn_delete_topic_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// delete() is a hook: TopicAct removes the topic, ChapterAct the chapter, and both
				// answer through mHandler.
				delete();
			}
		});
	}

	/**
	 * 删除话题，结果110
	 */
	void delete() {
		HttpUtil.deleteTopic(mHandler, topic.getId());
	}

	void postComment(String comment) {
		// replyTo 0 posts a plain comment, otherwise a reply to that user; the type string picks
		// the address, as ChapterAct's "story" shows.
		HttpUtil.postComment(topic.getId(), "common", mHandler, comment, replyTo);
	}

	/**
	 * 举报页读的类型和话题
	 */
	void putReported(Bundle data) {
		data.putString("groupType", "common");
		data.putSerializable("TOPIC", topic);
	}

	/**
	 * Reads the reply of GET /topic/{id} or /chapter/{id}: {"Content":..,"Comment":[...]}. The
	 * body goes to body[0]; the comments are returned, null when there are none.
	 */
	static List<Comment> parseReading(String result, String[] body) {
		// An unusable reply returns null without touching body[0]; a failure while reading the
		// comments returns null after body[0] is already set.
		if (JsonParser.jsonIsAvailable(result)) {
			try {
				JSONObject obj = new JSONObject(result);
				body[0] = obj.isNull("Content") ? null : obj.getString("Content");
				if (!obj.isNull("Comment")) {
					return JsonParser.parseCommentJsonArray(obj.getJSONArray("Comment").toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Created at field initialization on the main thread, so its callback runs on the UI thread
	 * and may touch views.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// These resets run for every answer, success or failure, so a send or fav click never
			// leaves its control disabled.
			sendBtn.setEnabled(true);
			sendPgb.setVisibility(View.GONE);
			favCb.setEnabled(true);
			// arg1 1: obj is the reply; otherwise obj is the failure reason.
			if (msg.arg1 != 1) {
				UITool.showToast((String) msg.obj);
				return true;
			}
			OperationMsg oMsg = JsonParser.parseOperationMsgJson((String) msg.obj);
			if (oMsg == null) {
				return true;
			}
			UITool.showToast(oMsg.getMsg());
			if (oMsg.getStatus() == RESPONSE.STATUS_SUCCESS) {
				// msg.what is read as the request code, and the onSuccess overrides switch on it.
				onSuccess(msg.what);
			}
			return true;
		}
	});

	/**
	 * 评论发送成功：加入列表，清空输入框
	 */
	void commentSent() {
		// sendingComment was kept at send time, so the list shows what was sent even if the input
		// changed meanwhile.
		commentsList.add(Util.assembleRealComment(sendingComment));
		commentsAdp.notifyDataSetChanged();
		resetReply();
		UITool.hideSoftInput(commentEt);
	}

	/**
	 * 操作成功：105评论、107加入小组、108收藏、-108取消收藏、110删除
	 */
	void onSuccess(int what) {
		AppContext.Me owner = AppContext.getInstance().getOwner();
		switch (what) {
		case REQUEST_CODE.POST_TOPIC_COMMENT:
			commentSent();
			topic.setReplyAmount(topic.getReplyAmount() + 1);
			break;
		case REQUEST_CODE.JOIN_GROUP:
			// The owner record is updated and saved first, so adjustViewWithLogined then reads the
			// new state.
			owner.getJoinGroups().add(topic.getGroup());
			Util.saveMeInfo();
			adjustViewWithLogined();
			break;
		case REQUEST_CODE.STORE_TOPIC:
			owner.getFavTopics().add(topic);
			Util.saveMeInfo();
			// The count is changed locally by one instead of reloaded: 5 shows 6 after storing and
			// 5 again after unstoring.
			topic.setFavNum(topic.getFavNum() + 1);
			UITool.displayTextViewNum(favNumTv, topic.getFavNum(), false, false);
			adjustViewWithLogined();
			break;
		case REQUEST_CODE.UNSTORE_TOPIC:
			owner.removeFavTopic(topic.getId());
			Util.saveMeInfo();
			topic.setFavNum(topic.getFavNum() - 1);
			UITool.displayTextViewNum(favNumTv, topic.getFavNum(), false, false);
			adjustViewWithLogined();
			break;
		case REQUEST_CODE.DELETE_TOPIC:
			// GroupAct reloads its topics on result 110.
			setResult(110);
			finish();
			break;
		}
	}

	private class MainListner implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_topic_return:
				finish();
				break;
			case R.id.tv_topic_info_content:
				UITool.showReadMode(context, content);
				break;
			case R.id.btn_topic_send:
				String comment = commentEt.getText().toString();
				if (commentIsValid(context, comment)) {
					// A valid comment disables send and shows the spinner until mHandler answers.
					sendingComment = comment;
					sendBtn.setEnabled(false);
					sendPgb.setVisibility(View.VISIBLE);
					postComment(comment);
				}
				break;
			case R.id.btn_topic_joinGroup:
				HttpUtil.joinGroup(topic.getGroupID(), mHandler);
				break;
			case R.id.cb_topic_info_fav:
				// The CheckBox flips itself before this runs; turn it back until the server
				// answers and adjustViewWithLogined re-syncs it.
				favCb.toggle();
				if (AppContext.getInstance().isLogin()) {
					// Disabled until mHandler answers, so a second tap cannot send a second
					// request; the stored state, not the checkbox, picks store or unstore.
					favCb.setEnabled(false);
					if (AppContext.getInstance().getOwner().topicBeenStored(topic.getId())) {
						HttpUtil.unStoreTopic(topic.getId(), mHandler);
					} else {
						HttpUtil.storeTopic(topic.getId(), mHandler);
					}
				} else {
					UITool.showToast("未登录！");
				}
				break;
			case R.id.btn_topic_deleteTopic:
				showDeleteDialog();
				break;
			case R.id.btn_topic_report:
				if (AppContext.getInstance().isLogin()) {
					Bundle data = new Bundle();
					// The bundle is only built when logged in; putReported is the hook ChapterAct
					// overrides to send its chapter.
					putReported(data);
					UITool.startNewActivity(context, ReportAct.class, data);
				} else {
					UITool.showToast("未登录！");
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 评论列表适配器
	 */
	static class CommentsAdp extends BaseAdapter {
		List<Comment> mList;
		Activity mContext;

		CommentsAdp(List<Comment> list, Activity context) {
			mList = list;
			mContext = context;
		}

		@Override
		public int getCount() {
			return mList.size();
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
			// Rows are recycled: a holder is attached once on inflate, and assignView refills it
			// for each position.
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.item_topic_comment, null);
				convertView.setTag(new CommentViewHolder(convertView));
			}
			((CommentViewHolder) convertView.getTag()).assignView(mList.get(position));
			return convertView;
		}
	}

	/**
	 * Params: [0] the url, [1] the start offset; 0 reloads the first page and recaches it.
	 */
	class CommentsAsyncTask extends AsyncTask<Object, Integer, List<Comment>> {
		/**
		 * One task per run; an AsyncTask can only be executed once, which is why every refresh
		 * builds a new CommentsAsyncTask.
		 */
		HttpGetTask task = new HttpGetTask();
		String result;
		/**
		 * A one-slot array so parseReading can hand back the body beside the returned list.
		 */
		String[] body = new String[1];
		boolean clear;

		@Override
		protected void onPreExecute() {
			loadingPgb.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<Comment> doInBackground(Object... params) {
			// Taken from the offset param: 0 or below means replace, positive means append.
			clear = (Integer) params[1] <= 0;
			result = task.loadString((String) params[0], false);
			task.closeConnections();
			return parseReading(result, body);
		}

		@Override
		protected void onPostExecute(List<Comment> list) {
			loadingPgb.setVisibility(View.GONE);
			mPullToRefreshListView.onRefreshComplete();
			// A null result means the download failed; list, body and cache stay as they were.
			if (result == null) {
				UITool.showToast(task.getTaskFailReason());
				return;
			}
			// A null body keeps the current text, so an answer without Content does not blank the
			// header.
			if (body[0] != null) {
				content = body[0];
				contentTv.setText(content);
			}
			// Clearing happens even when the page has no comments, so a refresh can empty the
			// list.
			if (clear) {
				commentsList.clear();
			}
			if (list != null) {
				commentsList.addAll(list);
			} else if (!clear) {
				UITool.showToast(WEB.TIP_NO_MORE_DATA);
			}
			commentsAdp.notifyDataSetChanged();
			// Only a first-page load is cached, so the cache holds the body and the first page,
			// never appended pages.
			if (clear) {
				cacheComments();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Runs after onCreate and on every return, so login, join or favorite changes made on
		// other screens show here.
		adjustViewWithLogined();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
