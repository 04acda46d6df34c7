/*
 * Adapts a caller-owned list of topics to a ListView: each row is inflated once from the
 * group-topic layout with a SimpleTopicViewHolder in its tag, and recycled rows reuse that holder
 * to show the topic at their position. The list is kept by reference, so the caller changes it and
 * calls notifyDataSetChanged to refresh.
 */
package dorbetro.qngoo.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import dorbetro.qngoo.R;
import dorbetro.qngoo.bean.Topic;
import dorbetro.qngoo.viewHolder.SimpleTopicViewHolder;

import java.util.List;

/**
 * Topic rows of a group's page (GroupAct), through SimpleTopicViewHolder.
 */
public class GroupAdp extends BaseAdapter {

	List<Topic> mTopicsList;
	Activity mContext;

	public GroupAdp(List<Topic> list, Activity context) {
		mTopicsList = list;
		mContext = context;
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
		// The ID is just the position, so it does not follow a topic when the list changes order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SimpleTopicViewHolder viewHolder;
		// The inflater is taken here, since the adapter may be built before its activity is
		// attached.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_topic_of_group, null);
			viewHolder = new SimpleTopicViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (SimpleTopicViewHolder) convertView.getTag();
		}
		viewHolder.assignView(mTopicsList.get(position));
		return convertView;
	}

}
