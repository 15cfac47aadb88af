/*
 * Implements both the multi-type item contract and the expandable item contract of the adapter
 * library, so one object supplies its row type, its child list and its expanded state. Together
 * with the Serializable CheckItemBean children, a record can be put in a Bundle.
 */
package com.gartador.doctor.entity;

import aio.yftx.library.adapter.entity.AdapterItem;
import aio.yftx.library.adapter.entity.IExpandable;
import aio.yftx.library.adapter.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.List;

/**
 * One measure record (group row, view type 0) with its items as subItems.
 */
public class CheckDataBean implements MultiItemEntity, AdapterItem, IExpandable<CheckItemBean>, Serializable {

    /**
     * abnormalNum is text while errorCount is an int; they are separate fields, and nothing here
     * keeps them in step.
     */
    private String abnormalNum;
    private String checkTime;
    private int errorCount;
    /**
     * Kept on the data object, so the adapter's expand or collapse state stays with the record.
     */
    private boolean expanded;
    private int index;
    private int length;
    private boolean moreAble;
    private String name;
    /**
     * Null until filled or set. getSubItems returns this same list, so callers' changes to it show
     * up in the record.
     */
    private List<CheckItemBean> subItems;
    private String type;

    public String getAbnormalNum() {
        return abnormalNum;
    }

    public String getCheckTime() {
        return checkTime;
    }

    public void setCheckTime(String checkTime) {
        this.checkTime = checkTime;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public boolean getMoreAble() {
        return moreAble;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<CheckItemBean> getSubItems() {
        return subItems;
    }

    public void setSubItems(List<CheckItemBean> subItems) {
        this.subItems = subItems;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int getItemType() {
        // Constant, so every record uses the group row layout whatever its type field holds.
        return 0;
    }
}
