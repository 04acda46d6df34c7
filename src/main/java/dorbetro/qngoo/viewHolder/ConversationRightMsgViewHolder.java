/*
 * Right-side counterpart of the left message holder: init looks up the time, content and avatar
 * views by their right-message ids, and getTag returns TAG_RIGHT.
 */
package dorbetro.qngoo.viewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import dorbetro.qngoo.R;
import dorbetro.qngoo.bean.ConversationMsg;

public class ConversationRightMsgViewHolder implements ConversationMsgViewHolder
{
	@Override
	public String getTag() 
	{
		return ConversationMsgViewHolder.TAG_RIGHT;
	}

	ImageView userHeadIconImg;
	
	TextView timeTv;
	
	TextView contentTv;
	
	@Override
	public void assignView(ConversationMsg msg) 
	{
		
	}

	@Override
	public void init(View parentView) 
	{
		// These ids differ from the left holder's only in the rightMsg part, so each layout needs
		// its own holder.
		this.timeTv = (TextView)parentView.findViewById(R.id.tv_conversation_rightMsg_lastMstTime);
		this.contentTv = (TextView)parentView.findViewById(R.id.tv_conversation_rightMsg_content);
		this.userHeadIconImg = (ImageView)parentView.findViewById(R.id.imgv_conversation_rightMsg_userHeadIcon);
	}

}
