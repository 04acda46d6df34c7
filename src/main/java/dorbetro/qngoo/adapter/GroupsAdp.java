/*
 * Adapts a caller-owned list of groups to a ListView with one row layout; rows are inflated once
 * with a GroupViewHolder in their tag, and recycled rows reuse it to show the group at their
 * position. Since the list is held by reference, the caller refreshes rows by changing it and
 * calling notifyDataSetChanged.
 */
package dorbetro.qngoo.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import dorbetro.qngoo.R;
import dorbetro.qngoo.bean.Group;
import dorbetro.qngoo.viewHolder.GroupViewHolder;

import java.util.List;

/**
 * Group rows. GroupViewHolder sizes the icon for discussion groups or columns, so one row layout
 * serves every type.
 */
public class GroupsAdp extends BaseAdapter {

	List<Group> mGroupsList;
	Activity mContext;

	public GroupsAdp(List<Group> list, Activity context) {
		mGroupsList = list;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mGroupsList.size();
	}

	@Override
	public Object getItem(int position) {
		return mGroupsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupViewHolder viewHolder;
		// The inflater is taken here, since the adapter may be built before its activity is
		// attached.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_common_group, null);
			viewHolder = new GroupViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			// With a single row type, a recycled row always came from this adapter, so its tag is
			// a GroupViewHolder.
			viewHolder = (GroupViewHolder) convertView.getTag();
		}
		viewHolder.assignView(mGroupsList.get(position));
		return convertView;
	}

}
