package dorbetro.qngoo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import dorbetro.qngoo.R;
import dorbetro.qngoo.bean.Chapter;
import dorbetro.qngoo.bean.Comment;
import dorbetro.qngoo.bean.Group;
import dorbetro.qngoo.bean.OperationMsg;
import dorbetro.qngoo.bean.TopicComments;
import dorbetro.qngoo.bean.User;
import dorbetro.qngoo.constant.WEB;
import dorbetro.qngoo.util.AppContext;
import dorbetro.qngoo.util.DBOperator;
import dorbetro.qngoo.util.HttpGetTask;
import dorbetro.qngoo.util.HttpUtil;
import dorbetro.qngoo.util.ImageLoader;
import dorbetro.qngoo.util.JsonParser;
import dorbetro.qngoo.util.UITool;
import dorbetro.qngoo.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 章节界面：专栏的一章及其评论；评论、回复、专栏作者删除、举报。与TopicAct共用布局
 */
public class ChapterAct extends Activity {

	Button backBtn, reportBtn, deleteBtn, sendBtn;
	TextView titleTv, chapterTitleTv, nameTv, userTypeTv, timeTv, contentTv;
	ImageView headIconImgv, picImgv;
	EditText commentEt;
	ProgressBar loadingPgb, sendPgb;
	PullToRefreshListView mPullToRefreshListView;
	ListView commentsLv;

	/**
	 * 所属专栏；从消息进入时只有作者，没有id和类型
	 */
	Group column;
	Chapter chapter;
	String content;
	int replyTo = 0;
	String sendingComment;
	List<Comment> commentsList = new ArrayList<Comment>();
	Activity context = this;
	TopicAct.CommentsAdp commentsAdp = new TopicAct.CommentsAdp(commentsList, context);
	MainListner mainListner = new MainListner();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent it = getIntent();
		column = (Group) it.getExtras().getSerializable("GROUP");
		chapter = (Chapter) it.getExtras().getSerializable("CHAPATER");
		TopicComments tc = DBOperator.getChapterComments(chapter.getId());
		if (tc != null) {
			content = tc.getContent();
			commentsList.addAll(tc.getCommentsList());
		}
		setContentView(R.layout.act_topic);
		initView();
		assignChapterInfoView();
		new CommentsAsyncTask().execute(WEB.CHAPTER_URL + "/" + chapter.getId(), 0);
	}

	private void initView() {
		backBtn = (Button) findViewById(R.id.btn_topic_return);
		reportBtn = (Button) findViewById(R.id.btn_topic_report);
		deleteBtn = (Button) findViewById(R.id.btn_topic_deleteTopic);
		sendBtn = (Button) findViewById(R.id.btn_topic_send);
		titleTv = (TextView) findViewById(R.id.tv_topic_title);
		commentEt = (EditText) findViewById(R.id.et_topic_comment);
		loadingPgb = (ProgressBar) findViewById(R.id.pgb_topic_loading);
		sendPgb = (ProgressBar) findViewById(R.id.pgb_topic_send);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_topic_comments);
		commentsLv = mPullToRefreshListView.getRefreshableView();

		View infoView = View.inflate(context, R.layout.cp_topic_info, null);
		chapterTitleTv = (TextView) infoView.findViewById(R.id.tv_topic_info_title);
		nameTv = (TextView) infoView.findViewById(R.id.tv_topic_info_name);
		userTypeTv = (TextView) infoView.findViewById(R.id.tv_topic_info_userType);
		timeTv = (TextView) infoView.findViewById(R.id.tv_topic_info_time);
		contentTv = (TextView) infoView.findViewById(R.id.tv_topic_info_content);
		headIconImgv = (ImageView) infoView.findViewById(R.id.imgv_topic_info_headIcon);
		picImgv = (ImageView) infoView.findViewById(R.id.imgv_topic_info_pic);
		// 章节不能收藏
		infoView.findViewById(R.id.cb_topic_info_fav).setVisibility(View.GONE);
		commentsLv.addHeaderView(infoView);
		commentsLv.setAdapter(commentsAdp);

		backBtn.setOnClickListener(mainListner);
		reportBtn.setOnClickListener(mainListner);
		deleteBtn.setOnClickListener(mainListner);
		sendBtn.setOnClickListener(mainListner);
		contentTv.setOnClickListener(mainListner);

		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				new CommentsAsyncTask().execute(WEB.CHAPTER_URL + "/" + chapter.getId(), 0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String url = WEB.CHAPTER_URL + "/" + chapter.getId() + "?start=" + commentsList.size();
				new CommentsAsyncTask().execute(url, commentsList.size());
			}
		});

		commentsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 点击评论，回复该评论的用户
				int location = position - commentsLv.getHeaderViewsCount();
				if (location >= 0 && location < commentsList.size()) {
					replyTo = commentsList.get(location).getUser().getId();
					commentEt.setHint("回复" + commentsList.get(location).getUser().getName() + "：");
					commentEt.requestFocus();
					UITool.showSoftInput(commentEt);
				}
			}
		});
	}

	private void assignChapterInfoView() {
		titleTv.setText(column.getName() == null ? "" : column.getName());
		chapterTitleTv.setText(chapter.getTitle());
		contentTv.setText(content);
		timeTv.setText(Util.switchToTimeString(chapter.getCreateTime()));
		// 章节的作者即专栏的创建者
		User author = column.getCreator();
		if (author != null) {
			nameTv.setText(author.getName());
			userTypeTv.setVisibility("senior".equals(author.getType()) ? View.VISIBLE : View.GONE);
			ImageLoader.display(2, author.getId(), author.getUpdateInfo(), true, headIconImgv, false, 0, 0);
		}
		if (chapter.getImg() == 1) {
			picImgv.setVisibility(View.VISIBLE);
			ImageLoader.display(8, chapter.getId(), 0, false, picImgv, false, 0, 0);
		}
	}

	/**
	 * Only the column's creator sees the delete button.
	 */
	private void adjustViewWithLogined() {
		AppContext.Me owner = AppContext.getInstance().getOwner();
		int creatorID = column.getCreator() != null ? column.getCreator().getId() : column.getCreatorID();
		boolean creator = AppContext.getInstance().isLogin()
				&& (owner.getId() == creatorID || owner.HadCreatedGroup(column.getId()));
		deleteBtn.setVisibility(creator ? View.VISIBLE : View.GONE);
	}

	Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			sendBtn.setEnabled(true);
			sendPgb.setVisibility(View.GONE);
			if (msg.arg1 != 1) {
				UITool.showToast((String) msg.obj);
				return true;
			}
			OperationMsg oMsg = JsonParser.parseOperationMsgJson((String) msg.obj);
			if (oMsg == null) {
				return true;
			}
			UITool.showToast(oMsg.getMsg());
			if (oMsg.getStatus() != 1) {
				return true;
			}
			switch (msg.what) {
			case 130:
				commentsList.add(Util.assembleRealComment(sendingComment));
				commentsAdp.notifyDataSetChanged();
				replyTo = 0;
				commentEt.setText("");
				commentEt.setHint("说点什么");
				UITool.hideSoftInput(commentEt);
				break;
			case 140:
				// ColumnAct reloads its chapters on its next resume.
				ColumnAct.AUTO_REFRESH = true;
				finish();
				break;
			}
			return true;
		}
	});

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
				if (TopicAct.commentIsValid(context, comment)) {
					sendingComment = comment;
					sendBtn.setEnabled(false);
					sendPgb.setVisibility(View.VISIBLE);
					// "story" whatever the column's type: it picks the chapter comment address.
					HttpUtil.postComment(chapter.getId(), "story", mHandler, comment, replyTo);
				}
				break;
			case R.id.btn_topic_deleteTopic:
				TopicAct.showDeleteDialog(context, mHandler, chapter.getId(), true);
				break;
			case R.id.btn_topic_report:
				if (AppContext.getInstance().isLogin()) {
					Bundle data = new Bundle();
					data.putString("groupType", "story");
					data.putSerializable("CHAPATER", chapter);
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
	 * Params: [0] the url, [1] the start offset; 0 reloads the first page and recaches it.
	 */
	class CommentsAsyncTask extends AsyncTask<Object, Integer, List<Comment>> {
		HttpGetTask task = new HttpGetTask();
		String result;
		String[] body = new String[1];
		boolean clear;

		@Override
		protected void onPreExecute() {
			loadingPgb.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<Comment> doInBackground(Object... params) {
			clear = (Integer) params[1] <= 0;
			result = task.loadString((String) params[0], false);
			task.closeConnections();
			return TopicAct.parseReading(result, body);
		}

		@Override
		protected void onPostExecute(List<Comment> list) {
			loadingPgb.setVisibility(View.GONE);
			mPullToRefreshListView.onRefreshComplete();
			if (result == null) {
				UITool.showToast(task.getTaskFailReason());
				return;
			}
			if (body[0] != null) {
				content = body[0];
				contentTv.setText(content);
			}
			if (clear) {
				commentsList.clear();
			}
			if (list != null) {
				commentsList.addAll(list);
			} else if (!clear) {
				UITool.showToast(WEB.TIP_NO_MORE_DATA);
			}
			commentsAdp.notifyDataSetChanged();
			if (clear) {
				DBOperator.addChapterComments(chapter.getId(), content, commentsList);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		adjustViewWithLogined();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
