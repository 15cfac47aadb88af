/*
 * Holds a page of articles as a list of the inner ArticleBean type, which carries each article's
 * texts, dates, flags and counters. ArticleBean is a non-static inner class, so each bean keeps a
 * hidden reference to its enclosing ArticleInfo. Serializing a bean therefore serializes that
 * outer object too.
 */
package com.gartador.doctor.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A page of articles. Serializable because its inner ArticleBean travels in Intents.
 */
public class ArticleInfo implements Serializable {

    /**
     * There is no setter and no default, so a page that was never filled returns null rather than
     * an empty list.
     */
    private List<ArticleBean> records;

    public List<ArticleBean> getRecords() {
        return records;
    }

    /**
     * One article; itemType (1 to 4) is the display type the server gives.
     */
    public class ArticleBean implements Serializable {

        private int articleId;
        private String articleTitle;
        /**
         * Type and category fields have getters only, so they keep whatever values the bean was
         * filled with.
         */
        private int articleType;
        private int categoryId;
        private String categoryName;
        /**
         * Selection flag with a setter, so a list screen can toggle it on the bean itself.
         */
        private boolean checked;
        /**
         * Dates are plain strings; nothing here parses them or checks their format.
         */
        private String collectionDate;
        private int commentNum;
        private String content;
        private String coverImg;
        /**
         * An int flag rather than a boolean; the getter and setter pass the number through
         * unchanged.
         */
        private int isLike;
        private int isOpenComment;
        /**
         * No setter, so it keeps the value it was filled with; nothing here checks that it lies in
         * 1 to 4.
         */
        private int itemType;
        /**
         * Counters with setters, so likes, reads and shares can be changed on the bean without
         * building a new one.
         */
        private int likesNum;
        private int readNum;
        private int shareNum;
        private String subTitle;
        private String updateDate;

        public int getArticleId() {
            return articleId;
        }

        public void setArticleId(int articleId) {
            this.articleId = articleId;
        }

        public String getArticleTitle() {
            return articleTitle;
        }

        public void setArticleTitle(String articleTitle) {
            this.articleTitle = articleTitle;
        }

        public int getArticleType() {
            return articleType;
        }

        public int getCategoryId() {
            return categoryId;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public String getCollectionDate() {
            return collectionDate;
        }

        public void setCollectionDate(String collectionDate) {
            this.collectionDate = collectionDate;
        }

        public int getCommentNum() {
            return commentNum;
        }

        public void setCommentNum(int commentNum) {
            this.commentNum = commentNum;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getCoverImg() {
            return coverImg;
        }

        public void setCoverImg(String coverImg) {
            this.coverImg = coverImg;
        }

        public int getIsLike() {
            return isLike;
        }

        public void setIsLike(int isLike) {
            this.isLike = isLike;
        }

        public int getIsOpenComment() {
            return isOpenComment;
        }

        public void setIsOpenComment(int isOpenComment) {
            this.isOpenComment = isOpenComment;
        }

        public int getItemType() {
            return itemType;
        }

        public int getLikesNum() {
            return likesNum;
        }

        public void setLikesNum(int likesNum) {
            this.likesNum = likesNum;
        }

        public int getReadNum() {
            return readNum;
        }

        public void setReadNum(int readNum) {
            this.readNum = readNum;
        }

        public int getShareNum() {
            return shareNum;
        }

        public void setShareNum(int shareNum) {
            this.shareNum = shareNum;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public String getUpdateDate() {
            return updateDate;
        }
    }
}
