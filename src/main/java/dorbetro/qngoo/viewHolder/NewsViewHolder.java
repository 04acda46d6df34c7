/*
 * Binds one feed row for a topic and chooses the layout by the type of the topic's group. Column
 * types ("story", "hentai") show the group's member count and a subscription state on the left
 * icon. Group types ("common", "private") show the topic's favourite count and a stored state.
 * Both families share the same picture and divider swap. After that, every topic gets the
 * recommend marker, author avatar, title, time, reply count, hot or comment icon and senior
 * marker.
 */
package dorbetro.qngoo.viewHolder;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import dorbetro.qngoo.R;
import dorbetro.qngoo.bean.Topic;
import dorbetro.qngoo.constant.COMMON.IMG_FLAG;
import dorbetro.qngoo.util.AppContext;
import dorbetro.qngoo.util.ImageLoader;
import dorbetro.qngoo.util.UITool;
import dorbetro.qngoo.util.Util;

public class NewsViewHolder 
{
	public NewsViewHolder(View parentView) 
	{
		this.picImgv = (ImageView) parentView.findViewById(R.id.imgv_news_pic);
		
		this.creatorHeadIconImgv = (ImageView) parentView
				.findViewById(R.id.imgv_topic_user);
		this.titleTv = (TextView) parentView.findViewById(R.id.tv_topic_title);

		this.creatorTv = (TextView) parentView.findViewById(R.id.tv_topic_creator);
		this.timeTv = (TextView) parentView.findViewById(R.id.tv_topic_time);

		this.groupNameTv = (TextView) parentView.findViewById(R.id.tv_topic_groupName);

		this.contentTv = (TextView) parentView.findViewById(R.id.tv_topic_content);

		this.operationBtn = (Button) parentView.findViewById(R.id.btn_topic_operation);
		this.userTypeImgv = (ImageView) parentView.findViewById(R.id.imgv_topic_userType);
		this.recommendTipImgv = (ImageView) parentView.findViewById(R.id.imgv_news_recommend);
		
		this.numTv = (TextView) parentView.findViewById(R.id.tv_topic_num);
		this.replyTv = (TextView) parentView.findViewById(R.id.tv_topic_reply);
		this.leftImgv = (ImageView) parentView.findViewById(R.id.imgv_topic_left);
		this.leftView = parentView.findViewById(R.id.rel_topic_left);
		this.rightImgv = (ImageView) parentView.findViewById(R.id.imgv_topic_right);
		this.didView = parentView.findViewById(R.id.view_news_div);
		this.blacklistBtn = (Button) parentView.findViewById(R.id.btn_topic_blacklist);
		// The recommend marker starts hidden, and assignView sets it again for every topic.
		recommendTipImgv.setVisibility(View.GONE);
	}

	public ImageView picImgv;
	
	public ImageView creatorHeadIconImgv;
	public ImageView userTypeImgv;

	public TextView titleTv;
	
	public TextView timeTv;

	public TextView creatorTv;
	
	public TextView groupNameTv;
	
	public Button operationBtn;
	
	public ImageView recommendTipImgv;
	
	public TextView contentTv;

	public TextView numTv;
	
	public TextView replyTv;
	
	public ImageView leftImgv;
	
	public View leftView;
	
	public ImageView rightImgv;
	
	public View didView;
	
	public Button blacklistBtn;
	
	public void assignView(Topic topic)
	{
		// image type 2: user head icon
		String headKey = Util
				.assembleImgKey(IMG_FLAG.USER, topic.getUserID(),
						topic.getCreator().getUpdateInfo());
		// Only the tag is set here; the avatar image itself is requested after the type-specific
		// block, with the same id and update info.
		this.creatorHeadIconImgv.setTag(headKey);
		
		if(topic.getGroup().getType().equals("story") || 
				topic.getGroup().getType().equals("hentai"))
		{
			UITool.displayTextViewNum(numTv, topic.getGroup().getMemberAmount(), true, false);
			
			operationBtn.setBackgroundResource(R.drawable.column_bg);
			// Subscription is checked only when logged in, so a logged-out user always sees the
			// unselected icon.
			if (AppContext.getInstance().isLogin() && AppContext.getInstance().getOwner().hadSubscribed(topic.getGroupID())) {
				leftImgv.setSelected(true);
            } else {
            	leftImgv.setSelected(false);
            }
			// The topic is attached as the left area's tag, replacing any topic that a reused row
			// carried.
			leftView.setTag(topic);
			// The subscribe icon; the common and private branch sets the store icon back.
			leftImgv.setImageResource(R.drawable.subscribed_column_bg);
			// Only an img value of 1 shows and loads the picture and hides the divider; any other
			// value hides the picture and shows the divider.
			if(topic.getImg() == 1)
			{
				didView.setVisibility(View.GONE);
				picImgv.setVisibility(View.VISIBLE);
				// image type 9: story picture
				ImageLoader.display(IMG_FLAG.CHAPTER_TUMB, topic.getId(), 
						topic.getCreateTime(), false, picImgv, false, 0, 0);
			}
			else
			{
				picImgv.setVisibility(View.GONE);
				didView.setVisibility(View.VISIBLE);
			}
		}
		else if(topic.getGroup().getType().equals("common") 
				|| topic.getGroup().getType().equals("private"))
		{
			UITool.displayTextViewNum(numTv, topic.getFavNum(), true, false);
			operationBtn.setBackgroundResource(R.drawable.news_group_bg);
			// Both branches set the icon image and its selected state, so switching a reused row
			// between the two families never leaves the other family's icon.
			leftImgv.setImageResource(android.R.drawable.btn_star_big_off);
			
			// This is the same login-first check as the column branch, but it tests stored topics
			// by topic id rather than subscriptions by group id.
			if (AppContext.getInstance().isLogin() && AppContext.getInstance()
					.getOwner().topicBeenStored(topic.getId())) {
				leftImgv.setSelected(true);
            } else {
            	leftImgv.setSelected(false);
            }
			
			leftView.setTag(topic);

			if(topic.getImg() == 1)
			{
				picImgv.setVisibility(View.VISIBLE);
				didView.setVisibility(View.GONE);
				// image type 7: group topic picture
				ImageLoader.display(IMG_FLAG.TOPIC_TUMB, topic.getId(),
						topic.getCreateTime(), false, picImgv, false, 0, 0);
			}
			else
			{
				picImgv.setVisibility(View.GONE);
				
				didView.setVisibility(View.VISIBLE);
			}
		}
		// Any non-null feature value shows the marker.
		if (topic.getFeature() != null) 
		{
			recommendTipImgv.setVisibility(View.VISIBLE);
        } else 
        {
        	recommendTipImgv.setVisibility(View.GONE);
        }
		ImageLoader.display(IMG_FLAG.USER, topic.getUserID(), 
				topic.getCreator().getUpdateInfo(), true, creatorHeadIconImgv, false, 0, 0);
		this.titleTv.setText(topic.getTopic());
		
		// A null creator clears the name by setting null text.
		creatorTv.setText(topic.getCreator() == null ? null : topic.getCreator().getName());
		timeTv.setText(Util.switchToTimeString(topic.getCreateTime()));
		contentTv.setText(topic.getContent());
		
		groupNameTv.setText(topic.getGroup().getName());
		UITool.displayTextViewNum(replyTv, topic.getReplyAmount(), true, false);
		if(Util.topicIsHot(topic))
		{
			rightImgv.setImageResource(R.drawable.fire_hot);
		} else 
		{
			rightImgv.setImageResource(R.drawable.comment);
		}
		
		// Only a creator type of exactly "senior" shows the user-type marker, because the
		// comparison is case-sensitive.
		if(topic.getCreator().getType().equals("senior"))
		{
			userTypeImgv.setVisibility(View.VISIBLE);
		} else 
		{
			userTypeImgv.setVisibility(View.GONE);
		}
	}
}
