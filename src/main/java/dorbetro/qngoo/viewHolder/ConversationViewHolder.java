/*
 * Caches the five views of a conversation list row, looking them up once in the constructor so
 * that binding a row needs no further findViewById calls. assignView takes a Conversation for
 * those views.
 */
package dorbetro.qngoo.viewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import dorbetro.qngoo.R;
import dorbetro.qngoo.bean.Conversation;

public class ConversationViewHolder 
{
	public ConversationViewHolder(View parentView)
	{
		this.userHeadIconImgv = (ImageView) parentView
				.findViewById(R.id.imgv_conversation_userHeadIcon);
		this.userNameTv = (TextView) parentView
				.findViewById(R.id.tv_conversation_name);
		this.lastMsgTv = (TextView) parentView
				.findViewById(R.id.tv_conversation_lastMsg);
		this.lastMsgTimeTv = (TextView) parentView
				.findViewById(R.id.tv_conversation_lastMstTime);
		this.statusTv = (TextView) parentView
				.findViewById(R.id.tv_conversation_status);
	}
	
	/**
	 * The fields are package-private, so only classes in this package can reach them.
	 */
	ImageView userHeadIconImgv;
	
	TextView userNameTv;
	
	TextView lastMsgTimeTv;
	
	TextView lastMsgTv;
	
	TextView statusTv;
	
	public void assignView(Conversation conversation)
	{
		
	}
}
