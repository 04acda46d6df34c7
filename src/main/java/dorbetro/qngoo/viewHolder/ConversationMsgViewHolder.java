/*
 * Contract for chat message row holders: init binds views from a row, assignView fills them, and
 * getTag names the side.
 */
package dorbetro.qngoo.viewHolder;

import android.view.View;

import dorbetro.qngoo.bean.ConversationMsg;

public interface ConversationMsgViewHolder 
{
	public void init(View parentView);
	
	public void assignView(ConversationMsg conversationMsg);
	
	public String getTag();
	
	public static final String TAG_LEFT = "LEFT";
	public static final String TAG_RIGHT = "RIGHT";
	
	
}
