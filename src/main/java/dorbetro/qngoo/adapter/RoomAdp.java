/*
 * Adapts a caller-owned list of conversations to a ListView: each row is inflated once with a
 * ConversationViewHolder in its tag, and recycled rows reuse that holder to show the conversation
 * at their position. The list is held by reference, so changes to it show after
 * notifyDataSetChanged.
 */
package dorbetro.qngoo.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import dorbetro.qngoo.R;
import dorbetro.qngoo.bean.Conversation;
import dorbetro.qngoo.viewHolder.ConversationViewHolder;

import java.util.List;

/**
 * Conversation rows of the room tab, through ConversationViewHolder.
 */
public class RoomAdp extends BaseAdapter {

	List<Conversation> mConversationList;
	Activity mContext;

	public RoomAdp(List<Conversation> list, Activity context) {
		mConversationList = list;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mConversationList.size();
	}

	@Override
	public Object getItem(int position) {
		return mConversationList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position as ID, so a row ID does not follow a conversation when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ConversationViewHolder viewHolder;
		// The inflater is taken here, since the adapter may be built before its activity is
		// attached.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_conversation, null);
			viewHolder = new ConversationViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ConversationViewHolder) convertView.getTag();
		}
		viewHolder.assignView(mConversationList.get(position));
		return convertView;
	}

}
