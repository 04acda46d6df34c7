/*
 * Binds one comment row: the constructor looks up the avatar, user name, time and content views
 * once, and assignView fills them from a Comment. It tags the avatar with the user's image key
 * before asking ImageLoader to show the picture.
 */
package dorbetro.qngoo.viewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import dorbetro.qngoo.R;
import dorbetro.qngoo.bean.Comment;
import dorbetro.qngoo.constant.COMMON.IMG_FLAG;
import dorbetro.qngoo.util.ImageLoader;
import dorbetro.qngoo.util.Util;

public class CommentViewHolder 
{

	public CommentViewHolder(View parentView) {
		this.headIconImgv = (ImageView)parentView.findViewById(R.id.imgv_topic_comment_headIcon);
		this.userTv = (TextView)parentView.findViewById(R.id.tv_topic_comment_userName);
		this.commentTimeTv = (TextView)parentView.findViewById(R.id.tv_topic_comment_time);
		this.contentTv = (TextView)parentView.findViewById(R.id.tv_topic_comment_content);
	}
	public ImageView headIconImgv;
	
	public TextView userTv;
	
	public TextView contentTv;
	
	public TextView commentTimeTv;
	
	public void assignView(Comment comment)
	{
		// image type 2: user head icon
		String headKey = Util.assembleImgKey(IMG_FLAG.USER,
                comment.getUser().getId(), comment.getUser().getUpdateInfo());
		// The tag is built from the same user id and update info that display receives below, so
		// tag and requested image refer to one picture.
		this.headIconImgv.setTag(headKey);
		ImageLoader.display(IMG_FLAG.USER, comment.getUser().getId()
				, comment.getUser().getUpdateInfo(), true,
				headIconImgv, false, 0, 0);
		this.userTv.setText(comment.getUser().getName());
		this.contentTv.setText(comment.getContent());
		// The creation time goes through Util.switchToTimeString rather than being shown as the
		// raw value.
		this.commentTimeTv.setText(Util.switchToTimeString(comment.getCreateTime()));
	}
}
