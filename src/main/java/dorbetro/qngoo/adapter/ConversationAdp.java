/*
 * Binds a list of ConversationMsg to chat rows: messages of type TYPE_ME use the left layout with
 * ConversationLeftMsgViewHolder, and all others use the right layout with
 * ConversationRightMsgViewHolder. A recycled row is reused only when its holder's tag string
 * matches the side the message needs; otherwise a fresh row is inflated. The adapter holds the
 * caller's list as given, so the caller changes that list and then notifies the adapter.
 */
package dorbetro.qngoo.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import dorbetro.qngoo.R;
import dorbetro.qngoo.bean.ConversationMsg;
import dorbetro.qngoo.viewHolder.ConversationLeftMsgViewHolder;
import dorbetro.qngoo.viewHolder.ConversationMsgViewHolder;
import dorbetro.qngoo.viewHolder.ConversationRightMsgViewHolder;

import java.util.List;

public class ConversationAdp extends BaseAdapter {

	List<ConversationMsg> mMsgList;
	Activity mContext;

	public ConversationAdp(List<ConversationMsg> list, Activity context) {
		mMsgList = list;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mMsgList.size();
	}

	@Override
	public Object getItem(int position) {
		return mMsgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ConversationMsg msg = mMsgList.get(position);
		if (convertView != null) {
			ConversationMsgViewHolder viewHolder = (ConversationMsgViewHolder) convertView
					.getTag();
			// A recycled row tagged "LEFT" with a TYPE_ME message, or "RIGHT" with a TYPE_OTHER
			// message, is rebound in place. A "RIGHT" row given a TYPE_ME message falls through
			// and gets a new left row.
			if (viewHolder.getTag().equals("LEFT")
					&& msg.getType().equals(ConversationMsg.TYPE_ME)) {
				viewHolder.assignView(msg);
			}else if(viewHolder.getTag().equals("RIGHT") && msg.getType().equals(ConversationMsg.TYPE_OTHER)) {
				viewHolder.assignView(msg);
			}else {
				if (msg.getType().equals(ConversationMsg.TYPE_ME)) {
					// 如果是我自己的消息才加载这个界面
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.item_conversation_left_msg, null);
					viewHolder = new ConversationLeftMsgViewHolder();
				} else {
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.item_conversation_right_msg, null);
					viewHolder = new ConversationRightMsgViewHolder();
				}
				// init must come before assignView so the holder has found its views, and setTag
				// stores the holder for the next recycle check.
				viewHolder.init(convertView);
				viewHolder.assignView(msg);
				convertView.setTag(viewHolder);
			}
		} else {
			ConversationMsgViewHolder viewHolder;
			if (msg.getType().equals(ConversationMsg.TYPE_ME)) {
				// 如果是我自己的消息才加载这个界面
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_conversation_left_msg, null);
				viewHolder = new ConversationLeftMsgViewHolder();
			} else {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_conversation_right_msg, null);
				viewHolder = new ConversationRightMsgViewHolder();
			}
			viewHolder.init(convertView);
			viewHolder.assignView(msg);
			convertView.setTag(viewHolder);
		}
		return convertView;
	}

}
