/*
 * ORMLite entity for stored notifications: @DatabaseTable maps the class to the notify table and
 * each @DatabaseField field to a column of its own. ORMLite creates rows through the implicit
 * no-argument constructor, so any constructor with parameters must come with a no-argument one.
 */
package com.gartador.doctor.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A received push notification, stored in the local database. For comments arg1 holds the
 * article id and arg2 the comment id.
 */
@DatabaseTable(tableName = "notify")
public class NotifyBean {

    /**
     * id = true makes this the primary key taken from setId rather than generated, so two
     * notifications given the same id address the same row.
     */
    @DatabaseField(id = true)
    private int id;
    /**
     * doctorId is the one stored field with a setter but no getter.
     */
    @DatabaseField
    private String doctorId;
    @DatabaseField
    private String type;
    @DatabaseField
    private String title;
    @DatabaseField
    private String content;
    @DatabaseField
    private String url;
    @DatabaseField
    private String image;
    @DatabaseField
    private String arg1;
    @DatabaseField
    private String arg2;
    @DatabaseField
    private long msgTime;
    /**
     * Defaults to false, so a notification saved without setRead(true) counts as unread.
     */
    @DatabaseField
    private boolean read;

    public void setId(int id) {
        this.id = id;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getArg1() {
        return arg1;
    }

    public void setArg1(String arg1) {
        this.arg1 = arg1;
    }

    public String getArg2() {
        return arg2;
    }

    public void setArg2(String arg2) {
        this.arg2 = arg2;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
