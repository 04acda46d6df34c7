/*
 * Joins one topic's id and content with its comments and flattens them into ContentValues for the
 * topic_comments table, where the whole comment list is stored as one Gson JSON string.
 */
package dorbetro.qngoo.bean;

import android.content.ContentValues;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import dorbetro.qngoo.constant.DB;

/**
 *  话题和评论相关联的数据
 */
public class TopicComments implements DBBean {

    private int id;
    //要显示评论中的虒米
    private String content;
    //该话题的所有评论
    private ArrayList<Comment> commentsList = new ArrayList<Comment>();

    public TopicComments() {
        super();
    }

    /**
     * Copies list into the field's own list, so the caller's list is not kept; a null list throws
     * NullPointerException from addAll.
     */
    public TopicComments(int id, String c, List<Comment> list) {
        super();
        setId(id);
        setContent(c);
        getCommentsList().addAll(list);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<Comment> getCommentsList() {
        return commentsList;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
    /**
     * Replaces the contents in place, keeping the same list object that callers of getCommentsList
     * may hold; null leaves the old comments untouched.
     */
    public void updateCommentsList(List<Comment> list){
        if(list!=null){
            commentsList.clear();
            commentsList.addAll(list);
        }
    }
    @Override
    public ContentValues convertToContentValues() {
        ContentValues contentValues=new ContentValues();
        contentValues.put(DB.TABLES.TOPIC_COMMENTS.FIELD.ID, this.getId());
        contentValues.put(DB.TABLES.TOPIC_COMMENTS.FIELD.CONTENT,this.getContent());
        // The literal key equals DB's TOPIC_COMMENTS.FIELD.COMMENTS, so renaming that column in DB
        // would not reach this line; an empty list is written as [].
        contentValues.put("comments",new Gson().toJson(commentsList));
        return contentValues;
    }
}
