/*
 * Lists in a grid either the groups the owner joined or those the owner created, chosen by the
 * "type" extra, with the "title" extra as heading. The intent is read before the layout is set.
 * groupList is refilled from AppContext in onResume and the adapter notified, so returning to the
 * screen shows membership changes. The adapter and the item-click listener index the same
 * groupList, so a tapped position opens the group shown there.
 */
package dorbetro.qngoo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import dorbetro.qngoo.R;
import dorbetro.qngoo.bean.Group;
import dorbetro.qngoo.constant.COMMON.IMG_FLAG;
import dorbetro.qngoo.util.AppContext;
import dorbetro.qngoo.util.ImageLoader;
import dorbetro.qngoo.util.UITool;
import dorbetro.qngoo.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 展示已加入或已创建的小组的活动类
 */
public class TempJoinedGroupsAct extends Activity {

	Button backBtn;
	TextView titleTv;
	GridView groupsGv;
	
	GroupsAdp adp;
	
	Activity context;

	List<Group> groupList = new ArrayList<>();
	
	String title;
	String type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = TempJoinedGroupsAct.this;
		adp = new GroupsAdp();
		Intent it = getIntent();
		if(it!=null) {
			unzipParentIntent(it);
		}
		setContentView(R.layout.act_temp_joined_groups);
		
		groupsGv = (GridView) findViewById(R.id.gv_joined_groups_groups);
		titleTv = (TextView) findViewById(R.id.tv_me_groups_title);
		backBtn = (Button) findViewById(R.id.btn_me_groups_return);
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		groupsGv.setAdapter(adp);
		groupsGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
				UITool.openGroupView(context, groupList.get(position));
			}
		});
		
		// Without a title extra, the heading keeps its layout text.
		if(title!=null) {
			assignView();
		}
	}
	
	private void assignView() {
		titleTv.setText(title);
	}
	
	private void initData() {
		groupList.clear();
		// "joined" and "created" copy the owner's matching list. Any other type leaves groupList
		// empty and the grid blank.
		switch(type) {
		case "joined" :
			groupList.addAll(AppContext.getInstance().getOwner().getJoinGroups());
			break;
		case "created" :
			groupList.addAll(AppContext.getInstance().getOwner().getCreateGroups());
			break;
		}
	}
	
	private void unzipParentIntent(Intent it) {
		title = it.getExtras().getString("title");
		type = it.getExtras().getString("type");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
		initData();
		adp.notifyDataSetChanged();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	class GroupsAdp extends BaseAdapter{

		@Override
		public int getCount() {
			return groupList.size();
		}

		@Override
		public Object getItem(int position) {
			return groupList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position, so it changes when the list is refilled in a different
			// order.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled row first gets ImageLoader's placeholder bitmap, so the previous group's
			// picture does not stay in place until display sets the new one. A freshly inflated
			// row skips that step.
			if(convertView!=null) {
				ImageView groupHeadIconImgv = (ImageView) convertView.findViewById(R.id.imgv_simple_group_headIcon);
				// The tag is the key built from the same flag, id and update time passed to
				// display, tying the view to the group it now shows. A changed update time gives a
				// new key.
				groupHeadIconImgv.setTag(Util.assembleImgKey(IMG_FLAG.GROUP, groupList.get(position).getId(), groupList.get(position).getUpdateTime()));
				groupHeadIconImgv.setImageBitmap(ImageLoader.getUserIconPic());
				ImageLoader.display(IMG_FLAG.GROUP, groupList.get(position).getId(), groupList.get(position).getUpdateTime(), true, groupHeadIconImgv, false, 0, 0);
				TextView groupNameTv = (TextView) convertView.findViewById(R.id.tv_simple_group_name);
				groupNameTv.setText(groupList.get(position).getName());
			} else {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_simple_group, null);
				ImageView groupHeadIconImgv = (ImageView) convertView.findViewById(R.id.imgv_simple_group_headIcon);
				groupHeadIconImgv.setTag(Util.assembleImgKey(IMG_FLAG.GROUP, groupList.get(position).getId(), groupList.get(position).getUpdateTime()));
				ImageLoader.display(IMG_FLAG.GROUP, groupList.get(position).getId(), groupList.get(position).getUpdateTime(), true, groupHeadIconImgv, false, 0, 0);
				TextView groupNameTv = (TextView) convertView.findViewById(R.id.tv_simple_group_name);
				groupNameTv.setText(groupList.get(position).getName());
			}
			return convertView;
		}
	}
}
