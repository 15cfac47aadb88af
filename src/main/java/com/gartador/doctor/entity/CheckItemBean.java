/*
 * Holds one measured value exactly as received. value and intervalValue are strings, so nothing
 * here parses or compares them. Only groupType, index and length can be changed after creation.
 */
package com.gartador.doctor.entity;

import aio.yftx.library.adapter.entity.MultiItemEntity;

import java.io.Serializable;

/**
 * One measured item of a record (child row, view type 1).
 */
public class CheckItemBean implements MultiItemEntity, Serializable {

    private String code;
    private String groupType;
    private int index;
    private String intervalValue;
    private int length;
    private String measureTime;
    private String name;
    private String source;
    /**
     * Passed through unchanged; this class gives the number no meaning.
     */
    private int status;
    private String unit;
    /**
     * A String, so any numeric check against intervalValue has to be done by the caller.
     */
    private String value;

    public String getCode() {
        return code;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getIntervalValue() {
        return intervalValue;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public String getMeasureTime() {
        return measureTime;
    }

    public String getName() {
        return name;
    }

    public String getSource() {
        return source;
    }

    public int getStatus() {
        return status;
    }

    public String getUnit() {
        return unit;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int getItemType() {
        return 1;
    }
}
