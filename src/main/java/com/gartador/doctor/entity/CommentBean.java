/*
 * Represents one comment, built from a JSON object by parseBean, which copies each integer and
 * string key into the matching field through its setter. The integer fields hold ids, counts and
 * markers, and the string fields hold the user name, portrait, content, image, the replied-to
 * comment's content, image and user name, and two time strings kept as received. Apart from
 * parsing, the class has only accessors and Serializable support.
 */
package com.gartador.doctor.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class CommentBean implements Serializable {

    private int commentId;
    private int articleId;
    private int replyCommentShow;
    private int replyCommentNum;
    /**
     * isLike, show, like and auslese are plain ints copied from the JSON. Nothing here limits them
     * to particular values.
     */
    private int isLike;
    private int show;
    private int like;
    private int auslese;
    /**
     * These three start at 0, the same value optInt gives for a missing key, so a freshly built
     * bean and one parsed from JSON without these keys hold the same values.
     */
    private int replyUserIsRead = 0;
    private int type = 0;
    private int delFlag = 0;

    private String commentUserName;
    private String commentUserPortrait;
    private String content;
    private String imgUrl;
    private String replyCommentContent;
    private String replyCommentImgUrl;
    private String replyCommentUserName;
    private String commentTime;
    private String updateTime;

    /**
     * Each optInt falls back to 0 when a key is missing or not a number. A null jsonObject throws
     * NullPointerException before any field is set.
     */
    public static CommentBean parseBean(JSONObject jsonObject) {
        CommentBean commentBean = new CommentBean();
        commentBean.setCommentId(jsonObject.optInt("commentId"));
        commentBean.setArticleId(jsonObject.optInt("articleId"));
        commentBean.setReplyCommentShow(jsonObject.optInt("replyCommentShow"));
        commentBean.setReplyCommentNum(jsonObject.optInt("replyCommentNum"));
        commentBean.setIsLike(jsonObject.optInt("isLike"));
        commentBean.setShow(jsonObject.optInt("show"));
        commentBean.setLike(jsonObject.optInt("like"));
        commentBean.setAuslese(jsonObject.optInt("auslese"));
        commentBean.setReplyUserIsRead(jsonObject.optInt("replyUserIsRead"));

        // optString gives an empty string, not null, for a missing key, so string fields of a
        // parsed bean are non-null even when the JSON lacks them.
        commentBean.setCommentUserName(jsonObject.optString("commentUserName"));
        commentBean.setCommentUserPortrait(jsonObject.optString("commentUserPortrait"));
        commentBean.setContent(jsonObject.optString("content"));
        commentBean.setImgUrl(jsonObject.optString("imgUrl"));
        commentBean.setReplyCommentContent(jsonObject.optString("replyCommentContent"));
        commentBean.setReplyCommentImgUrl(jsonObject.optString("replyCommentImgUrl"));
        commentBean.setReplyCommentUserName(jsonObject.optString("replyCommentUserName"));
        // Both times are stored as the raw JSON string; no date parsing or time-zone handling
        // happens here.
        commentBean.setCommentTime(jsonObject.optString("commentTime"));
        commentBean.setUpdateTime(jsonObject.optString("updateTime"));

        // Read after the strings. Each setter touches only its own field, so the order of these
        // calls does not change the result.
        commentBean.setType(jsonObject.optInt("type"));
        commentBean.setDelFlag(jsonObject.optInt("delFlag"));
        return commentBean;

    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCommentId() {
        return commentId;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public int getArticleId() {
        return articleId;
    }

    public void setArticleId(int articleId) {
        this.articleId = articleId;
    }

    public int getReplyCommentShow() {
        return replyCommentShow;
    }

    public void setReplyCommentShow(int replyCommentShow) {
        this.replyCommentShow = replyCommentShow;
    }

    public int getReplyCommentNum() {
        return replyCommentNum;
    }

    public void setReplyCommentNum(int replyCommentNum) {
        this.replyCommentNum = replyCommentNum;
    }

    public int getIsLike() {
        return isLike;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    public int getShow() {
        return show;
    }

    public void setShow(int show) {
        this.show = show;
    }

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public int getAuslese() {
        return auslese;
    }

    public void setAuslese(int auslese) {
        this.auslese = auslese;
    }

    public String getCommentUserName() {
        return commentUserName;
    }

    public void setCommentUserName(String commentUserName) {
        this.commentUserName = commentUserName;
    }

    public String getCommentUserPortrait() {
        return commentUserPortrait;
    }

    public void setCommentUserPortrait(String commentUserPortrait) {
        this.commentUserPortrait = commentUserPortrait;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getReplyCommentContent() {
        return replyCommentContent;
    }

    public void setReplyCommentContent(String replyCommentContent) {
        this.replyCommentContent = replyCommentContent;
    }

    public String getReplyCommentImgUrl() {
        return replyCommentImgUrl;
    }

    public void setReplyCommentImgUrl(String replyCommentImgUrl) {
        this.replyCommentImgUrl = replyCommentImgUrl;
    }

    public String getReplyCommentUserName() {
        return replyCommentUserName;
    }

    public void setReplyCommentUserName(String replyCommentUserName) {
        this.replyCommentUserName = replyCommentUserName;
    }

    public String getCommentTime() {
        return commentTime;
    }

    public void setCommentTime(String commentTime) {
        this.commentTime = commentTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public int getReplyUserIsRead() {
        return replyUserIsRead;
    }

    public void setReplyUserIsRead(int replyUserIsRead) {
        this.replyUserIsRead = replyUserIsRead;
    }

    public int getDelFlag() {
        return delFlag;
    }

    public void setDelFlag(int delFlag) {
        this.delFlag = delFlag;
    }
}
