/*
 * Binds one group row and treats two families of group type differently. "common" and "private"
 * get a square avatar plus member and leader labels, while "story" and "hentai" get a wider cover
 * sized by COMMON.DEFAULT_IMG_RATIO plus subscriber and author labels. In both cases the icon view
 * is resized, tagged with a key built from the group id and update time, and then handed to
 * ImageLoader with its new pixel size.
 */
package dorbetro.qngoo.viewHolder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dorbetro.qngoo.R;
import dorbetro.qngoo.bean.Group;
import dorbetro.qngoo.constant.COMMON;
import dorbetro.qngoo.constant.COMMON.IMG_FLAG;
import dorbetro.qngoo.util.ImageLoader;
import dorbetro.qngoo.util.Util;

public class GroupViewHolder 
{
	public GroupViewHolder(View parentView)
	{
		this.groupHeadIconImgv = (ImageView) parentView
				.findViewById(R.id.imgv_group_headIcon);
		this.tagImgv = (ImageView) parentView.findViewById(R.id.imgv_group_type);
		this.creatorTv = (TextView) parentView.findViewById(R.id.tv_group_builder);
		this.groupNameTv = (TextView) parentView.findViewById(R.id.tv_group_groupName);
		this.groupDescTv = (TextView) parentView.findViewById(R.id.tv_group_groupDesc);
		this.memberCountTv = (TextView) parentView.findViewById(R.id.tv_group_joinCount);
	}
	public ImageView groupHeadIconImgv;

	public TextView creatorTv;
	
	public TextView groupNameTv;
	public TextView groupDescTv;
	
	public ImageView tagImgv;
	
	public TextView memberCountTv;
	
	public void assignView(Group group)
	{
		// A type outside these four skips both blocks and leaves the count, the creator text and
		// the icon as they were.
		if(group.getType().equals("common") || 
				group.getType().equals("private")){
			memberCountTv.setText(group.getMemberAmount() + "人加入");
			// A group with no creator gets null text rather than a bare prefix.
			creatorTv.setText(group.getCreator() == null ? null : "组长："
					+ group.getCreator().getName());
			
			ViewGroup.LayoutParams params = groupHeadIconImgv.getLayoutParams();
			// The size is 53 density-independent pixels converted to pixels and truncated by the
			// int cast: at density 1.5, 53 * 1.5 = 79.5 becomes 79.
			params.height = (int) (53 * Util.getScreenDensity());
			params.width = (int) (53 * Util.getScreenDensity());
			groupHeadIconImgv.setLayoutParams(params);
			// image type 1: group head icon
			String picKey = Util.assembleImgKey(
					IMG_FLAG.GROUP, group.getId(), 
					group.getUpdateTime());
			groupHeadIconImgv.setTag(picKey);
			ImageLoader.display(IMG_FLAG.GROUP, group.getId(), 
					group.getUpdateTime(), true, groupHeadIconImgv, true, 
					params.width, params.height);
		}
		if(group.getType().equals("story") || 
				group.getType().equals("hentai")){
			memberCountTv.setText(group.getMemberAmount() + "人订阅");
			creatorTv.setText(group.getCreator() == null ? null : "作者："
					+ group.getCreator().getName());
			
			ViewGroup.LayoutParams params = groupHeadIconImgv.getLayoutParams();
			params.width = (int) (100 * Util.getScreenDensity());
			// Height follows width by a fixed ratio, so every cover keeps the same aspect. At
			// density 2 the width is 200 px and the height is 200 * DEFAULT_IMG_RATIO, truncated.
			params.height = (int) (params.width * COMMON.DEFAULT_IMG_RATIO);
			groupHeadIconImgv.setLayoutParams(params);
			// image type 5: column cover
			String picKey = Util.assembleImgKey(
					IMG_FLAG.COLUMN, group.getId(), 
					group.getUpdateTime());
			groupHeadIconImgv.setTag(picKey);
			ImageLoader.display(IMG_FLAG.COLUMN, 
					group.getId(), 
					group.getUpdateTime(), false, groupHeadIconImgv, true, 
					params.width, params.height);
		}
		this.groupNameTv.setText(group.getName());
		this.groupDescTv.setText(group.getDesc());
		
		// The type marker shows only for "private" and "hentai", one type from each family.
		if(group.getType().equals("private")
				|| group.getType().equals("hentai")){
			tagImgv.setVisibility(View.VISIBLE);
		}
		else{
			tagImgv.setVisibility(View.GONE);
		}
	}
}
