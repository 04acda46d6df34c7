/*
 * Shows one chapter of a column with its comments by reusing TopicAct's whole flow and overriding
 * only the hooks TopicAct calls: the extras, the download address, the cache table, the header,
 * who may delete, and where comments, deletions and reports go. TopicAct's onCreate calls
 * readExtras first, so every later hook can rely on column and chapter being set. Server answers
 * come back through TopicAct's mHandler, which hands successes to the onSuccess override here.
 */
package dorbetro.qngoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import dorbetro.qngoo.bean.Chapter;
import dorbetro.qngoo.bean.Group;
import dorbetro.qngoo.bean.TopicComments;
import dorbetro.qngoo.bean.User;
import dorbetro.qngoo.constant.COMMON.IMG_FLAG;
import dorbetro.qngoo.constant.WEB;
import dorbetro.qngoo.constant.WEB.REQUEST_CODE;
import dorbetro.qngoo.util.AppContext;
import dorbetro.qngoo.util.DBOperator;
import dorbetro.qngoo.util.HttpUtil;

/**
 * 章节界面：专栏的一章及其评论；评论、回复、专栏作者删除、举报。其余与TopicAct相同（布局、评论列表、发送）
 */
public class ChapterAct extends TopicAct {

	/**
	 * 所属专栏；从消息进入时只有作者，没有id和类型
	 */
	Group column;
	Chapter chapter;

	@Override
	void readExtras(Intent it) {
		column = (Group) it.getExtras().getSerializable("GROUP");
		// topic and commentable stay unset, and each TopicAct method shown that reads topic is
		// overridden here. content also starts null and is filled from the chapter comment cache
		// or the download.
		chapter = (Chapter) it.getExtras().getSerializable("CHAPATER");
	}

	@Override
	String itemUrl() {
		return WEB.CHAPTER_URL + "/" + chapter.getId();
	}

	@Override
	TopicComments cachedComments() {
		return DBOperator.getChapterComments(chapter.getId());
	}

	@Override
	void cacheComments() {
		DBOperator.addChapterComments(chapter.getId(), content, commentsList);
	}

	@Override
	void assignTopicInfoView() {
		// 章节不能收藏；章节的作者即专栏的创建者
		favCb.setVisibility(View.GONE);
		// A null creator gives author ID 0, and assignInfoView then skips the name and avatar.
		User author = column.getCreator();
		assignInfoView(column.getName() == null ? "" : column.getName(), chapter.getTitle(), chapter.getCreateTime(),
				author, author == null ? 0 : author.getId(), chapter.getImg() == 1 ? IMG_FLAG.CHAPTER : 0, chapter.getId());
	}

	/**
	 * Only the column's creator sees the delete button.
	 */
	@Override
	void adjustViewWithLogined() {
		AppContext.Me owner = AppContext.getInstance().getOwner();
		// Prefers the creator object and falls back to the bare creator ID, since a column may
		// carry either.
		int creatorID = column.getCreator() != null ? column.getCreator().getId() : column.getCreatorID();
		boolean creator = AppContext.getInstance().isLogin()
				&& (owner.getId() == creatorID || owner.HadCreatedGroup(column.getId()));
		deleteBtn.setVisibility(creator ? View.VISIBLE : View.GONE);
	}

	@Override
	void postComment(String comment) {
		// "story" whatever the column's type: it picks the chapter comment address.
		HttpUtil.postComment(chapter.getId(), "story", mHandler, comment, replyTo);
	}

	@Override
	void delete() {
		HttpUtil.deleteChapter(mHandler, chapter.getId());
	}

	@Override
	void putReported(Bundle data) {
		data.putString("groupType", "story");
		data.putSerializable("CHAPATER", chapter);
	}

	/**
	 * 130评论、140删除
	 */
	@Override
	void onSuccess(int what) {
		if (what == REQUEST_CODE.POST_CHAPTER_COMMENT) {
			commentSent();
		} else if (what == REQUEST_CODE.DELETE_CHAPTER) {
			// ColumnAct reloads its chapters on its next resume.
			ColumnAct.AUTO_REFRESH = true;
			finish();
		}
	}
}
