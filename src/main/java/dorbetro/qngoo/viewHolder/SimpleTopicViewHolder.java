/*
 * Binds a compact topic row in a group's list. It tags and loads the author's avatar, fills in the
 * title, author, time and reply count, and toggles three indicator icons for picture, feature and
 * hot status. Each indicator is set to VISIBLE or GONE on every call, so a reused row never keeps
 * the previous topic's markers.
 */
package dorbetro.qngoo.viewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import dorbetro.qngoo.R;
import dorbetro.qngoo.bean.Topic;
import dorbetro.qngoo.constant.COMMON.IMG_FLAG;
import dorbetro.qngoo.util.ImageLoader;
import dorbetro.qngoo.util.Util;

public class SimpleTopicViewHolder 
{
	public SimpleTopicViewHolder(View parentView) 
	{
		this.headIconImgv = (ImageView)parentView.findViewById(R.id.imgv_topic_of_group_headIcon);
		this.picTipImgv = (ImageView)parentView.findViewById(R.id.imgv_topic_of_group_pic);
		this.hotTipImgv = (ImageView)parentView.findViewById(R.id.imgv_topic_of_group_hot);
		this.featureImgv = (ImageView)parentView.findViewById(R.id.imgv_topic_of_group_feature);
		
		this.titleTv = (TextView) parentView.findViewById(R.id.tv_topic_of_group_title);
		this.creatorTv = (TextView) parentView.findViewById(R.id.tv_topic_of_group_creator);
		this.commentTimeTv = (TextView) parentView.findViewById(R.id.tv_topic_of_group_time);
		
		this.commentCountTv = (TextView) parentView.findViewById(R.id.tv_topic_of_group_commentCount);
	}
	
	ImageView headIconImgv;
	
	ImageView picTipImgv;
	ImageView hotTipImgv;
	ImageView featureImgv;
	
	TextView titleTv;
	
	TextView commentTimeTv;
	
	TextView creatorTv;
	
	TextView commentCountTv;
	
	public void assignView(Topic topic)
	{
		// image type 2: user head icon
		String picKey = Util.assembleImgKey(IMG_FLAG.USER, topic.getUserID(), topic.getCreator().getUpdateInfo());
		this.headIconImgv.setTag(picKey);
		
		ImageLoader.display(IMG_FLAG.USER, topic.getUserID(), topic.getCreator().getUpdateInfo()
				, true, headIconImgv, false, 0, 0);
		
		this.titleTv.setText(topic.getTopic());
		this.creatorTv.setText(topic.getCreator().getName());
		this.commentTimeTv.setText(Util.switchToTimeString(topic.getCreateTime()));
		// Concatenating with an empty string turns the count into text, so 12 becomes "12".
		// Passing the int straight to setText would make it be read as a string resource id.
		this.commentCountTv.setText(topic.getReplyAmount() + "");
		
		// Only an img value of 1 shows the picture marker.
		if(topic.getImg() == 1)
		{
			this.picTipImgv.setVisibility(View.VISIBLE);
		} else 
		{
			this.picTipImgv.setVisibility(View.GONE);
		}
		
		if(topic.getFeature() != null)
		{
			this.featureImgv.setVisibility(View.VISIBLE);
		} else 
		{
			this.featureImgv.setVisibility(View.GONE);
		}
		
		// Hot status comes from Util.topicIsHot, the same test that picks the fire icon in the
		// news row.
		if(Util.topicIsHot(topic))
		{
			this.hotTipImgv.setVisibility(View.VISIBLE);
		} else 
		{
			this.hotTipImgv.setVisibility(View.GONE);
		}
		
	}
}
