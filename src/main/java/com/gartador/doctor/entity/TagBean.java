/*
 * Holds a tag with its ids and names, plus a checkState selection flag for the UI. serviceIds is
 * one comma-separated string that must be split before use.
 */
package com.gartador.doctor.entity;

import java.io.Serializable;

/**
 * A tag; serviceIds is a comma-separated list.
 */
public class TagBean implements Serializable {

    /**
     * false until setCheckState changes it; no other method touches it.
     */
    private boolean checkState;
    /**
     * name and tagName are separate fields, each with its own setter, and neither is copied into
     * the other.
     */
    private String name;
    private String serviceIds;
    private String tagId;
    private String tagName;

    public boolean getCheckState() {
        return checkState;
    }

    public void setCheckState(boolean checkState) {
        this.checkState = checkState;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getServiceIds() {
        return serviceIds;
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }
}
