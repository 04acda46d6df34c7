/*
 * Holds the views of a chat message row drawn on the left side. init must run on the inflated row
 * before the holder is used, and getTag returns TAG_LEFT to set it apart from the right-side
 * holder.
 */
package dorbetro.qngoo.viewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import dorbetro.qngoo.R;
import dorbetro.qngoo.bean.ConversationMsg;

public class ConversationLeftMsgViewHolder implements ConversationMsgViewHolder
{
	@Override
	public String getTag() 
	{
		return ConversationMsgViewHolder.TAG_LEFT;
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
		// The ids used here all carry the leftMsg part, so this holder only fits the left message
		// layout.
		this.timeTv = (TextView)parentView.findViewById(R.id.tv_conversation_leftMsg_lastMstTime);
		this.contentTv = (TextView)parentView.findViewById(R.id.tv_conversation_leftMsg_content);
		this.userHeadIconImg = (ImageView)parentView.findViewById(R.id.imgv_conversation_leftMsg_userHeadIcon);
	}

}
