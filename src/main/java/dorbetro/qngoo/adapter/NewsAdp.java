/*
 * Binds topics to item_news_new rows and handles the row buttons. The operation button and area
 * open the topic's group, and the blacklist button opens a confirmation dialog. For a logged-in
 * user the left area toggles a favorite on "common" groups or a subscription on "story" groups.
 * Those requests report back through mHandler, which updates the owner's saved favorites or
 * subscriptions and the shown count, then re-enables the view. clickView and clickTopic hold the
 * single operation in flight between the click and the handler's reply.
 */
package dorbetro.qngoo.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dorbetro.qngoo.R;
import dorbetro.qngoo.bean.OperationMsg;
import dorbetro.qngoo.bean.Topic;
import dorbetro.qngoo.constant.COMMON.IMG_FLAG;
import dorbetro.qngoo.constant.WEB.REQUEST_CODE;
import dorbetro.qngoo.constant.WEB.RESPONSE;
import dorbetro.qngoo.util.AppContext;
import dorbetro.qngoo.util.HttpUtil;
import dorbetro.qngoo.util.ImageLoader;
import dorbetro.qngoo.util.JsonParser;
import dorbetro.qngoo.util.UITool;
import dorbetro.qngoo.util.Util;
import dorbetro.qngoo.viewHolder.NewsViewHolder;

import java.util.List;

@SuppressLint("CutPasteId")
public class NewsAdp extends BaseAdapter {

	List<Topic> mTopicsList;
	Activity mContext;
	private View.OnClickListener itemListner;
	/**
	 * The last clicked left view and the topic its request was sent for. The row may show another
	 * topic by the time the result comes, so the handler applies it to clickTopic and rebinds.
	 */
	View clickView;
	Topic clickTopic;
	/**
	 * Message contract: what is the request code; arg1 == 1 means obj is the server's JSON string,
	 * parsed into an OperationMsg, and any other arg1 means obj is an error text shown as a toast.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case REQUEST_CODE.STORE_TOPIC:
				// Re-enabled whatever the outcome, since the click handler disabled it when
				// sending the request.
				clickView.setEnabled(true);
				if (msg.arg1 == 1) {
					OperationMsg omsg = JsonParser.parseOperationMsgJson((String) msg.obj);
					if (omsg.getStatus() == RESPONSE.STATUS_SUCCESS) {
						Topic topic = clickTopic;
						AppContext.getInstance().getOwner()
								.getFavTopics().add(topic);
						Util.saveMeInfo();
						ImageView imgv = (ImageView) clickView
								.findViewById(R.id.imgv_topic_left);
						imgv.setSelected(true);
						// A favorite count of 5 becomes 6 and is written into the row's number
						// view.
						topic.setFavNum(topic.getFavNum() + 1);
						TextView tv = (TextView) clickView
								.findViewById(R.id.tv_topic_num);
						UITool.displayTextViewNum(tv, topic.getFavNum(), true,
								false);
					}else {
						UITool.showToast(omsg.getMsg());
					}
				}else {
					UITool.showToast((String)msg.obj);
				}
				break;
			case REQUEST_CODE.UNSTORE_TOPIC:
				clickView.setEnabled(true);
				if (msg.arg1 == 1) {
					OperationMsg omsg = JsonParser.parseOperationMsgJson((String) msg.obj);
					if (omsg.getStatus() == RESPONSE.STATUS_SUCCESS) {
						Topic topic = clickTopic;
						AppContext.getInstance().getOwner()
								.removeFavTopic(topic.getId());
						Util.saveMeInfo();
						ImageView imgv = (ImageView) clickView
								.findViewById(R.id.imgv_topic_left);
						imgv.setSelected(false);
						topic.setFavNum(topic.getFavNum() - 1);
						TextView tv = (TextView) clickView
								.findViewById(R.id.tv_topic_num);
						UITool.displayTextViewNum(tv, topic.getFavNum(), true,
								false);
					}else {
						UITool.showToast(omsg.getMsg());
					}
				}else {
					UITool.showToast((String)msg.obj);
				}
				break;
			case REQUEST_CODE.SUBSCRIBE_COLUMN:
				clickView.setEnabled(true);
				if(msg.arg1 == 1) {
					OperationMsg omsg = JsonParser.parseOperationMsgJson((String) msg.obj);
					if (omsg.getStatus() == RESPONSE.STATUS_SUCCESS) {
						Topic topic = clickTopic;
						AppContext.getInstance().getOwner()
								.getSubcribtions().add(topic.getGroup());
						Util.saveMeInfo();
						ImageView imgv = (ImageView) clickView
								.findViewById(R.id.imgv_topic_left);
						imgv.setSelected(true);
						// The subscriber count lives on the group, so every topic of that group
						// held in memory shares the change.
						topic.getGroup().setMemberAmount(
								topic.getGroup().getMemberAmount() + 1);
						TextView tv = (TextView) clickView
								.findViewById(R.id.tv_topic_num);
						UITool.displayTextViewNum(tv, topic.getGroup()
								.getMemberAmount(), true, false);
					}else {
						UITool.showToast(omsg.getMsg());
					}
				}else {
					UITool.showToast((String)msg.obj);
				}
				break;
			case REQUEST_CODE.UNSUBSCRIBE_COLUMN:
				clickView.setEnabled(true);
				if(msg.arg1 == 1) {
					OperationMsg omsg = JsonParser.parseOperationMsgJson((String) msg.obj);
					if(omsg.getStatus() == RESPONSE.STATUS_SUCCESS) {
						Topic topic = clickTopic;
						AppContext.getInstance().getOwner()
							.removeSubscribe(topic.getGroupID());
						Util.saveMeInfo();
						ImageView imgv = (ImageView) clickView
								.findViewById(R.id.imgv_topic_left);
						imgv.setSelected(false);
						topic.getGroup().setMemberAmount(
								topic.getGroup().getMemberAmount() - 1);
						TextView tv = (TextView) clickView
								.findViewById(R.id.tv_topic_num);
						UITool.displayTextViewNum(tv, topic.getGroup()
								.getMemberAmount(), true, false);
					}else {
						UITool.showToast(omsg.getMsg());
					}
				}else {
					UITool.showToast((String)msg.obj);
				}
				break;
			}
			// Runs after every message, including codes that no case handles, so rows are redrawn
			// from the updated model.
			notifyDataSetChanged();
			return true;
		}
	});

	public NewsAdp(List<Topic> list, Activity context) {
		mTopicsList = list;
		mContext = context;
		itemListner = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.rel_topic_operation:// 跳转圈子
					UITool.openGroupView(mContext,
							((Topic) v.getTag()).getGroup());
					break;
				case R.id.btn_topic_operation:// 跳转圈子
					UITool.openGroupView(mContext,
							((Topic) v.getTag()).getGroup());
					break;
				case R.id.rel_topic_left:
					if (AppContext.getInstance().isLogin()) {
						// Disabled so repeated taps cannot send a second request before the
						// handler answers.
						v.setEnabled(false);
						Topic topic = (Topic) v.getTag();
						clickView = v;
						clickTopic = topic;
						// Only the "common" and "story" group types start a request here.
						switch (topic.getGroup().getType()) {
						case "common":
							if (AppContext.getInstance().getOwner()
									.topicBeenStored(topic.getId())) {// 已收藏
								HttpUtil.unStoreTopic(
										topic.getId(), mHandler);
							} else {
								HttpUtil.storeTopic(
										topic.getId(), mHandler);
							}
							break;
						case "story":
							if (AppContext.getInstance().getOwner()
									.hadSubscribed(topic.getGroupID())) {
								// The dialogs receive mHandler, just as the store calls do.
								UITool.showUnsubsribedDialog(mContext,
										topic.getGroupID(), mHandler);
							}else {
								UITool.showSubscribeDialog(mContext,
										topic.getGroupID(), mHandler);
							}
							break;
						}
					}else {
						UITool.showToast("未登录！");
					}
					break;
				case R.id.btn_topic_blacklist:
					Topic topic = (Topic) v.getTag();
					showBlackList(topic);
					break;
				}
			}
		};

	}

	@Override
	public int getCount() {
		return mTopicsList.size();
	}

	@Override
	public Object getItem(int position) {
		return mTopicsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Topic topic = mTopicsList.get(position);
		// A recycled row is used only if it carries a NewsViewHolder tag; otherwise a new row is
		// inflated.
		if (convertView != null && convertView.getTag() != null) {
			NewsViewHolder viewHolder = (NewsViewHolder) convertView.getTag();
			// Placeholder bitmaps are set first so the previous topic's images do not show while
			// the new ones load.
			viewHolder.creatorHeadIconImgv.setImageBitmap(ImageLoader.getUserIconPic());// 赋图片
			switch (mTopicsList.get(position).getGroup().getType()) {
			case "common":
				viewHolder.picImgv.setTag(Util.assembleImgKey(IMG_FLAG.TOPIC_TUMB,
						topic.getId(), topic.getCreateTime()));
				break;
			case "story":
				// A "story" row always shows the picture view, even if an earlier binding of this
				// recycled row had hidden it.
				if(!viewHolder.picImgv.isShown()) {
					viewHolder.picImgv.setVisibility(View.VISIBLE);
				}
				viewHolder.picImgv.setTag(Util.assembleImgKey(IMG_FLAG.CHAPTER_TUMB,
						topic.getId(), topic.getCreateTime()));
				break;
			}
			viewHolder.picImgv.setImageBitmap(ImageLoader.getTopicLoadingPic());// 赋图片
			// The listeners read the topic from each view's tag, so the tags must be updated on
			// reuse. The listeners themselves were set at inflation and stay on the row.
			viewHolder.operationBtn.setTag(topic);
			viewHolder.blacklistBtn.setTag(topic);// 黑名单按钮
			viewHolder.leftView.setTag(topic);// 左边图片
			viewHolder.assignView(topic);
		} else {
			View contentView = View.inflate(mContext, R.layout.item_news_new,
					null);
			NewsViewHolder viewHolder = new NewsViewHolder(contentView);
			viewHolder.assignView(topic);
			contentView.setTag(viewHolder);

			viewHolder.leftView.setTag(topic);
			viewHolder.leftView.setOnClickListener(itemListner);

			viewHolder.operationBtn.setTag(topic);
			viewHolder.blacklistBtn.setTag(topic);
			viewHolder.operationBtn.setOnClickListener(itemListner);
			viewHolder.blacklistBtn.setOnClickListener(itemListner);
			// The whole-string pattern selects chapter thumbnails for "story" and the other type
			// named in it, and topic thumbnails for every other type. For example, "common" gets
			// TOPIC_TUMB.
			contentView.findViewById(R.id.imgv_news_pic).setTag(Util.assembleImgKey(topic.getGroup().getType().matches("story|hentai") ? IMG_FLAG.CHAPTER_TUMB : IMG_FLAG.TOPIC_TUMB, topic.getId(), topic.getCreateTime()));
			convertView = contentView;
		}
		return convertView;
	}

	/**
	 * Confirms blacklisting the topic's creator; on submit the list is filtered and redrawn.
	 */
	private void showBlackList(final Topic topic) {
		final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
		dialog.show();
		// The custom layout is set after show() because an AlertDialog installs its own content
		// when it is first shown, which would replace content set earlier.
		dialog.setContentView(R.layout.cp_blacklist);
		dialog.findViewById(R.id.btn_blackLlist_cancle).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.findViewById(R.id.btn_blacklist_submit).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Util.saveNewsBlacklist(topic.getCreator());
						// Util.removeTopicWithBlacklist receives the same list object the adapter
						// reads, so the notify below redraws the filtered list.
						Util.removeTopicWithBlacklist(mTopicsList);
						NewsAdp.this.notifyDataSetChanged();
					}
				});
	}
}
